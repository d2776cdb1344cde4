/*
 * Wraps one private SharedPreferences file that initialize opens from the application context.
 * Every read and write goes through the preferences getter, which throws until initialize has run.
 * Writes use apply, so they return before the change reaches disk.
 */
package com.pridalio.android.gamebase.base

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's preferences. The core initialises it with a context; before that every call throws
 * IllegalStateException. The "Encrypted" names are kept from the callers; values are stored as
 * given.
 */
object PreferencesUtil {
    private const val NAME = "com.pridalio.android.gamebase.preferences"

    /**
     * Public and mutable, so code may set or clear it directly. Setting it to null makes every
     * later call throw.
     */
    @JvmField
    var sInstance: SharedPreferences? = null

    @JvmStatic
    fun initialize(context: Context) {
        // The application context is used so that the held instance does not keep an Activity
        // alive.
        sInstance = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    private val preferences: SharedPreferences
        get() = sInstance ?: throw IllegalStateException("PreferencesUtil.sInstance == null")

    @JvmStatic fun contains(key: String): Boolean = preferences.contains(key)
    @JvmStatic fun remove(key: String) { preferences.edit().remove(key).apply() }

    /**
     * Returns defaultValue when the key is absent.
     */
    @JvmStatic fun getEncryptedString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)
    @JvmStatic fun putEncryptedString(key: String, value: String?) { preferences.edit().putString(key, value).apply() }
    @JvmStatic fun getEncryptedBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)
    @JvmStatic fun putEncryptedBoolean(key: String, value: Boolean) { preferences.edit().putBoolean(key, value).apply() }
    @JvmStatic fun getEncryptedInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)
    @JvmStatic fun putEncryptedInt(key: String, value: Int) { preferences.edit().putInt(key, value).apply() }
}
