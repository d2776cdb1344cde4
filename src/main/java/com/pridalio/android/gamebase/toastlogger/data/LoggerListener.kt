package com.pridalio.android.gamebase.toastlogger.data

/** Hears what became of each app log sent through GamebaseToastLogger. */
interface LoggerListener {
    /** The log reached the collector. */
    fun onSuccess(log: LogEntry)

    /** The log is stored and goes with the next send. */
    fun onSave(log: LogEntry)

    /** The log could not be stored. */
    fun onError(log: LogEntry, exception: Exception)
}
