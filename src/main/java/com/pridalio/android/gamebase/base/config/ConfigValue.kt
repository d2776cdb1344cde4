package com.pridalio.android.gamebase.base.config

/**
 * A setting asked for by its key; a reader answers with the same kind holding the value it found.
 */
sealed class ConfigValue(val key: String) {
    class StringValue(key: String, val value: String? = null) : ConfigValue(key)
}
