package com.pridalio.android.gamebase.base

/** Argument checks that throw IllegalArgumentException with the given message. */
object ArgumentChecker {
    @JvmStatic
    fun checkNotNull(value: Any?, message: String) {
        if (value == null) throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun checkNotNullOrEmpty(value: CharSequence?, message: String) {
        if (value.isNullOrEmpty()) throw IllegalArgumentException(message)
    }
}
