package com.pridalio.android.gamebase.base.purchase

/** A store's purchase adapter. */
interface Purchasable {
    fun getAdapterVersion(): String
}
