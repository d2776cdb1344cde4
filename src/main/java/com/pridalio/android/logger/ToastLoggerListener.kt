package com.pridalio.android.logger

/** Hears what became of each [ToastLogger.log] entry. */
interface ToastLoggerListener {
    /** The entry reached the collector. */
    fun onSuccess(log: LogEntry)

    /** The entry is stored and goes with the next send. */
    fun onSave(log: LogEntry)

    /** The entry could not be stored. */
    fun onError(log: LogEntry, exception: Exception)
}
