package com.pridalio.android.gamebase.base

import android.content.Context

/** Looks resources up by name and type in the app's package. */
object ResourceUtil {
    @JvmStatic
    fun getResourceId(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)

    @JvmStatic
    fun getResourceName(context: Context, resId: Int): String? =
        try { context.resources.getResourceEntryName(resId) } catch (e: Exception) { null }

    @JvmStatic
    fun isValidResourceId(resId: Int): Boolean = resId != 0
}
