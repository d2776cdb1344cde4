package com.pridalio.android.logger

/** Gives the user fields that a crash log carries, read when the crash happens. */
fun interface CrashDataAdapter {
    fun getUserFields(): Map<String, Any?>?
}
