/*
 * Bridges the logger SDK's listener to Gamebase's LoggerListener by wrapping each SDK log entry in
 * a Gamebase LogEntry and forwarding it to the callback of the same name.
 */
package com.pridalio.android.gamebase.toastlogger

import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.logger.ToastLoggerListener

/** Hands the logger SDK's listener calls on to a Gamebase LoggerListener as Gamebase LogEntries. */
internal class LoggerListenerAdapter(private val listener: LoggerListener) : ToastLoggerListener {
    override fun onSuccess(log: com.pridalio.android.logger.LogEntry) = listener.onSuccess(LogEntry(log))

    override fun onSave(log: com.pridalio.android.logger.LogEntry) = listener.onSave(LogEntry(log))

    /**
     * The exception passes through unchanged; only the entry is wrapped.
     */
    override fun onError(log: com.pridalio.android.logger.LogEntry, exception: Exception) =
        listener.onError(LogEntry(log), exception)
}
