/*
 * Routes login, logout and withdraw to the WebLoginAuthAdapter whose provider name matches, and
 * reports NOT_SUPPORTED through the callback when none matches. The adapter set is fixed at
 * construction. initialize must reach an adapter before its login, because login reads the
 * launching information that initialize stores; without it the login URL is null.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration

private const val DOMAIN = "com.pridalio.android.gamebase.auth.IdPProvider"

/** Holds the IdP adapters by their provider names; a name without an adapter is not supported. */
class IdPProviderImpl(adapters: List<WebLoginAuthAdapter>) : IdPProvider {
    /**
     * Keyed by getProviderName(). Two adapters with the same class name collide, and the later one
     * in the list wins.
     */
    private val adapters = adapters.associateBy { it.getProviderName() }

    fun initialize(applicationContext: Context, configuration: AuthProviderConfiguration) {
        adapters.values.forEach { it.initialize(applicationContext, configuration) }
    }

    override fun login(activity: Activity, providerName: String, callback: GamebaseDataCallback<Map<String, Any?>>) {
        // The elvis branch runs only when no adapter matches, since the adapter's login returns
        // Unit and never null.
        adapters[providerName]?.login(activity, callback) ?: callback.onCallback(null, notSupported(providerName))
    }

    override fun logout(activity: Activity?, providerName: String, callback: GamebaseCallback) {
        adapters[providerName]?.logout(activity, callback) ?: callback.onCallback(notSupported(providerName))
    }

    override fun withdraw(activity: Activity, providerName: String, callback: GamebaseCallback) {
        adapters[providerName]?.withdraw(activity, callback) ?: callback.onCallback(notSupported(providerName))
    }

    private fun notSupported(providerName: String) =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_SUPPORTED, "No adapter for '$providerName'")
}
