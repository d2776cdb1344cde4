package com.pridalio.android.gamebase.base.log

import android.util.Log

/** The SDK's own debug log, written to android.util.Log under a "Gamebase" prefixed tag. */
object Logger {
    private fun tag(tag: String) = "Gamebase.$tag"

    @JvmStatic fun v(tag: String, message: String?) { Log.v(tag(tag), message ?: "null") }
    @JvmStatic fun d(tag: String, message: String?) { Log.d(tag(tag), message ?: "null") }
    @JvmStatic fun i(tag: String, message: String?) { Log.i(tag(tag), message ?: "null") }
    @JvmStatic fun w(tag: String, message: String?) { Log.w(tag(tag), message ?: "null") }
    @JvmStatic fun e(tag: String, message: String?) { Log.e(tag(tag), message ?: "null") }
}
