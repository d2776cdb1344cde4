/* Stand-in for the push SDK: keeps the default notification options in the app's preferences. */
package com.pridalio.android.push.notification

import android.content.Context
import com.google.gson.Gson
import com.pridalio.android.push.ToastPush

object ToastNotification {
    private const val KEY = "defaultOptions"

    @JvmStatic
    fun getDefaultOptions(context: Context): ToastNotificationOptions? =
        context.getSharedPreferences(ToastPush.PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null)
            ?.let { Gson().fromJson(it, ToastNotificationOptions::class.java) }

    @JvmStatic
    fun setDefaultOptions(context: Context, options: ToastNotificationOptions) {
        context.getSharedPreferences(ToastPush.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(KEY, Gson().toJson(options)).apply()
    }
}
