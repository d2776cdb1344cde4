package com.pridalio.android.logger

import android.app.Application

/**
 * The app's logger: a [Logger] for the configured app key, a listener that hears what became of
 * each entry, and a crash reporter that logs an uncaught exception as a FATAL "CRASH" log with the
 * crash data adapter's user fields before handing it on to the previous handler.
 */
object ToastLogger {
    @Volatile
    private var logger: Logger? = null
    @Volatile
    private var listener: ToastLoggerListener? = null
    @Volatile
    private var crashDataAdapter: CrashDataAdapter? = null

    /**
     * @throws IllegalArgumentException when the app key is empty
     * @throws IllegalStateException when a logger for the app key exists
     */
    @JvmStatic
    @Synchronized
    fun initialize(configuration: ToastLoggerConfiguration) {
        // The process's application; the configuration carries no context.
        val application = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Application
        val loggerConfiguration = LoggerConfiguration.Builder().setAppKey(configuration.appKey)
            .setServiceZone(configuration.serviceZone).build()
        val newLogger = LoggerManager.getInstance().newLogger(application, loggerConfiguration)
        logger = newLogger
        if (configuration.isEnabledCrashReporter) {
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                logCrash(newLogger, throwable)
                previous?.uncaughtException(thread, throwable)
            }
        }
    }

    @JvmStatic
    fun isInitialized() = logger != null

    @JvmStatic
    fun log(entry: LogEntry) {
        val current = logger ?: return
        current.log(
            entry.getLogLevel(), entry.getLogType(), entry.getLogMessage(), entry.getUserFields().orEmpty(),
            entry.getTransactionId()
        ) { sent, exception ->
            val listener = listener ?: return@log
            when {
                exception != null -> listener.onError(entry, exception)
                sent -> listener.onSuccess(entry)
                else -> listener.onSave(entry)
            }
        }
    }

    @JvmStatic
    fun setUserField(field: String, value: Any) {
        logger?.setUserField(field, value)
    }

    @JvmStatic
    fun setLoggerListener(listener: ToastLoggerListener) {
        this.listener = listener
    }

    @JvmStatic
    fun setCrashDataAdapter(adapter: CrashDataAdapter) {
        crashDataAdapter = adapter
    }

    /** Stores the crash log and waits for its send, since the process ends next. */
    private fun logCrash(logger: Logger, throwable: Throwable) {
        val fields = crashDataAdapter?.getUserFields().orEmpty()
        runCatching { logger.log(LogLevel.FATAL, "CRASH", throwable.stackTraceToString(), fields).get() }
    }
}
