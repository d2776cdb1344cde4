/*
 * Wraps the ToastLogger library in a singleton for the rest of the SDK. Setup can come from the
 * app context through initializeWithCallback, which reports failures through a callback instead of
 * throwing. It can also come from a LoggerConfiguration through initialize, which lets library
 * exceptions propagate. The log, user-field and listener methods share one guard: they forward to
 * ToastLogger only once it reports itself initialized, and otherwise log a warning and drop the
 * call.
 */
package com.pridalio.android.gamebase.toastlogger

import android.content.Context
import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.observer.LaunchingInfoObserver
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.logger.LogEntry
import com.pridalio.android.logger.LogLevel
import com.pridalio.android.logger.ToastLogger
import com.pridalio.android.logger.ToastLoggerConfiguration

object GamebaseToastLogger : LaunchingInfoObserver() {

    internal fun initializeWithCallback(context: Context, callback: (GamebaseException?) -> Unit) {
        // getAppKey returns a key and an error together; a non-success error or a null key ends
        // setup here, and the callback receives the error exactly as returned.
        val (appKey, error) = getAppKey(context)

        if (!GamebaseExceptionUtil.isSuccess(error) || appKey == null) {
            callback(error)
            return
        }

        val enableCrashReporter: Boolean = isCrashReporterEnabled(context)
        val serviceZone = getServiceZone(context)
        val loggerConfiguration = ToastLoggerConfiguration.newBuilder()
                .setAppKey(appKey)
                .setEnabledCrashReporter(enableCrashReporter)
                .setServiceZone(serviceZone)
                .build()

        // Each of the two library exceptions maps to its own error code. On each handled path the
        // callback fires once: with an error from a catch block, or with null after a successful
        // initialize.
        try {
            ToastLogger.initialize(loggerConfiguration)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Logger.w("GamebaseToastLogger", e.message)
            callback(GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", GamebaseError.INVALID_PARAMETER, e))
            return
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Logger.w("GamebaseToastLogger", e.message)
            callback(GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", 6048, e))
            return
        }

        callback(null)
    }

    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        Logger.d("GamebaseToastLogger", String.format("initialize(%s)", loggerConfiguration.toString()))

        // zoneType is uppercased before lookup, so "alpha" and "ALPHA" resolve alike, with
        // ServiceZone.REAL passed as the fallback.
        val serviceZone = ServiceZone.toServiceZone(loggerConfiguration.zoneType.uppercase(), ServiceZone.REAL)

        val configuration = ToastLoggerConfiguration.newBuilder()
                .setAppKey(loggerConfiguration.appKey)
                .setEnabledCrashReporter(loggerConfiguration.enableCrashReporter)
                .setServiceZone(serviceZone)
                .build()
        // Unlike initializeWithCallback, this call does not catch exceptions from the library, so
        // they reach the caller.
        ToastLogger.initialize(configuration)
    }

    fun log(toastLogLevel: LogLevel, message: String, userFields: Map<String, String>) {
        // Messages logged before initialization are discarded, not queued.
        if (!ToastLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }

        val entry = LogEntry.newBuilder()
                .setLogLevel(toastLogLevel)
                .setLogMessage(message)
                .setUserFields(userFields)
                .build()
        ToastLogger.log(entry)
    }

    fun setUserField(field: String, value: Any) {
        if (!ToastLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }

        Logger.d("GamebaseToastLogger", String.format("setUserField(%s, %s)", field, value.toString()))
        // The value goes through as Any; toString is used only for the debug line above.
        ToastLogger.setUserField(field, value)
    }

    fun setLoggerListener(listener: LoggerListener) {
        if (!ToastLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }

        Logger.d("GamebaseToastLogger", "setLoggerListener()")
        // The Gamebase listener is wrapped in LoggerListenerAdapter before the library receives
        // it.
        ToastLogger.setLoggerListener(LoggerListenerAdapter(listener))
    }

    fun setCrashListener(listener: CrashListener) {
        if (!ToastLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }

        Logger.d("GamebaseToastLogger", "setCrashListener()")
        // The lambda reads listener.userFields each time it is invoked, so crash data carries the
        // values current at that time, not those at registration.
        ToastLogger.setCrashDataAdapter { listener.userFields }
    }

    /**
     * Empty body: launching-info updates leave the logger's setup unchanged.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }
}
