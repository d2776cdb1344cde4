/*
 * Stand-in for the push SDK: ToastPush keeps the device token and its registration (push type,
 * agreement, language, ...) in the app's preferences and answers from them.
 */
package com.pridalio.android.push

import android.content.Context
import com.google.gson.Gson
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

object ToastPush {
    internal const val PREFERENCES = "com.pridalio.android.push"
    private val gson = Gson()
    private var pushType: String? = null
    private var configuration: ToastPushConfiguration? = null

    @JvmStatic
    fun initialize(pushType: String, configuration: ToastPushConfiguration) {
        this.pushType = pushType
        this.configuration = configuration
    }

    /** The registration, or code 105 when the token is not registered. */
    @JvmStatic
    fun queryTokenInfo(context: Context, listener: (PushResult, TokenInfo?) -> Unit) {
        if (configuration == null) return listener(NOT_INITIALIZED, null)
        val tokenInfo = registration(context) ?: return listener(PushResult(105, "The token is not registered."), null)
        listener(SUCCESS, tokenInfo)
    }

    /** Registers the device token (made once per device) with the agreement and the configuration's language. */
    @JvmStatic
    fun registerToken(context: Context, agreement: ToastPushAgreement, listener: (PushResult, TokenInfo?) -> Unit) {
        val configuration = configuration ?: return listener(NOT_INITIALIZED, null)
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val token = preferences.getString("token", null) ?: UUID.randomUUID().toString()
        val tokenInfo = TokenInfo(pushType!!, token, null, Locale.getDefault().country, TimeZone.getDefault().id,
            Date(), configuration.language, agreement)
        preferences.edit().putString("token", token).putString("tokenInfo", gson.toJson(tokenInfo)).apply()
        listener(SUCCESS, tokenInfo)
    }

    /** Removes the registration and gives its token (null when nothing was registered). */
    @JvmStatic
    fun unregisterToken(context: Context, listener: (PushResult, String?) -> Unit) {
        if (configuration == null) return listener(NOT_INITIALIZED, null)
        val tokenInfo = registration(context)
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove("tokenInfo").apply()
        listener(SUCCESS, tokenInfo?.token)
    }

    private fun registration(context: Context): TokenInfo? =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("tokenInfo", null)
            ?.let { gson.fromJson(it, TokenInfo::class.java) }

    private val SUCCESS = PushResult(0, "Success")
    private val NOT_INITIALIZED = PushResult(100, "ToastPush is not initialized.")
}
