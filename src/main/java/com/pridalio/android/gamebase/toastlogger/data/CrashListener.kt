package com.pridalio.android.gamebase.toastlogger.data

/** Gives the fields that a crash log carries, read when the crash happens. */
interface CrashListener {
    val userFields: Map<String, Any>
}
