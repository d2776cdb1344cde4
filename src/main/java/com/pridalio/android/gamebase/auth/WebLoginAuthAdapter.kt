package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration

/**
 * An IdP adapter whose login is a web page shown by [getWebLoginActivityClass]. The page is at
 * launching.app.idP.<providerName>.loginUrl; when it redirects to [getRedirectUri], the screen
 * hands the redirect's query parameters back as the credential. The provider name is the class
 * name without "Adapter", in lower case (AppleIdAdapter: "appleid").
 */
abstract class WebLoginAuthAdapter {
    private var serviceId: String? = null
    private var launchingInformation: String? = null

    open fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        launchingInformation = authProviderConfiguration.getLaunchingInformation()
    }

    open fun getAdapterVersion(): String = Gamebase.getSDKVersion()

    fun getProviderName(): String = javaClass.simpleName.removeSuffix("Adapter").lowercase()

    fun getServiceId(): String? = serviceId

    fun setServiceId(serviceId: String?) {
        this.serviceId = serviceId
    }

    open fun getRedirectUri(): String = "gamebase://auth/${getProviderName()}"

    abstract fun getWebLoginActivityClass(): Class<out Activity>

    /** Opens the login screen; [callback] gets the credential, or the error that ended the screen. */
    open fun login(activity: Activity, callback: GamebaseDataCallback<Map<String, Any?>>) {
        synchronized(Companion) { pendingLogin = callback }
        val loginUrl = JsonUtil.findValue(launchingInformation, "launching.app.idP.${getProviderName()}.loginUrl")
            ?.let { Uri.parse(it).buildUpon().appendQueryParameter("client_id", serviceId)
                .appendQueryParameter("redirect_uri", getRedirectUri()).build().toString() }
        activity.startActivity(Intent(activity, getWebLoginActivityClass())
            .putExtra(EXTRA_LOGIN_URL, loginUrl)
            .putExtra(EXTRA_REDIRECT_URI, getRedirectUri()))
    }

    /** Ends the web session: the login page's cookies are removed. */
    open fun logout(activity: Activity?, callback: GamebaseCallback) {
        CookieManager.getInstance().removeAllCookies(null)
        callback.onCallback(null)
    }

    open fun withdraw(activity: Activity, callback: GamebaseCallback) {
        logout(activity, callback)
    }

    companion object {
        const val EXTRA_LOGIN_URL = "com.pridalio.android.gamebase.auth.LOGIN_URL"
        const val EXTRA_REDIRECT_URI = "com.pridalio.android.gamebase.auth.REDIRECT_URI"

        private var pendingLogin: GamebaseDataCallback<Map<String, Any?>>? = null

        /** The login screen's result for the login waiting; later results are dropped. */
        @JvmStatic
        fun onWebLoginResult(credential: Map<String, Any?>?, exception: GamebaseException?) {
            val callback = synchronized(this) { pendingLogin.also { pendingLogin = null } }
            callback?.onCallback(credential, exception)
        }
    }
}
