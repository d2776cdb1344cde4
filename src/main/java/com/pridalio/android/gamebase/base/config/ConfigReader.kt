package com.pridalio.android.gamebase.base.config

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Reads the app's settings by key from one source.
 */
abstract class ConfigReader {

    /** The raw value of [key], or null when the source has none. */
    protected abstract fun find(context: Context, key: String): Any?

    /**
     * The value of [key] as the type of [defaultValue] (Boolean, else String), or [defaultValue]
     * with an error when the key is not set.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> read(context: Context, key: String, defaultValue: T, showLog: Boolean): Pair<T, GamebaseException?> {
        val value = find(context, key)
        if (value == null) {
            val message = "'$key' is not set in ${javaClass.simpleName}."
            if (showLog) Logger.w("ConfigReader", message)
            return defaultValue to GamebaseError.newErrorWithAppendMessage(javaClass.name, GamebaseError.INVALID_PARAMETER, message)
        }
        return (if (defaultValue is Boolean) value.toString().toBoolean() else value.toString()) as T to null
    }

    /** The value asked for by [configValue], or null when its key is not set. */
    fun readValue(context: Context, configValue: ConfigValue, showLog: Boolean): ConfigValue? =
        when (configValue) {
            is ConfigValue.StringValue -> read(context, configValue.key, null as String?, showLog).first
                ?.let { ConfigValue.StringValue(configValue.key, it) }
        }
}
