package com.pridalio.android.gamebase.base.auth

/** What the auth adapters are initialised with: the launching information's JSON text. */
class AuthProviderConfiguration(private val launchingInformation: String?) {
    fun getLaunchingInformation(): String? = launchingInformation
}
