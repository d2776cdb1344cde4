/*
 * Tests GamebaseToastLogger across its whole life. Without an app key, the core still initialises,
 * writes to the SDK log why the logger did not start, and drops early calls. Once started with an
 * app key from meta-data, logs reach the stub collector and the logger listener, carrying their
 * user fields. A crash then goes through the default uncaught handler as a FATAL CRASH log with
 * the crash listener's fields. Logger state outlives each test, so the tests run in name order and
 * share one collector, which is shut down after the class.
 */
package com.pridalio.android.gamebase.toastlogger

import android.os.Bundle
import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.logger.LogLevel
import com.pridalio.android.logger.LoggerManager
import com.pridalio.android.logger.ToastLogger
import com.pridalio.android.stubs.server.GamebaseServerStub
import com.pridalio.android.stubs.server.LogCollectorStub
import com.pridalio.android.stubs.server.STUB_APP_ID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** ToastLogger stays initialised for the whole run, so the test without an app key goes first. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class GamebaseToastLoggerTest {
    /**
     * The collector lives in the companion object so that both tests send to the same stub and the
     * crash test can read what came before.
     */
    companion object {
        private val collector = LogCollectorStub().start()

        @JvmStatic
        @AfterClass
        fun shutdown() = collector.shutdown()
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes the app key and the collector URL into the package meta-data, then initialises. The
     * error is read right after the call, so a callback that has not run yet reads as null as
     * well.
     */
    private fun initializeWithAppKey(): GamebaseException? {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply {
                putString("gamebase_toast_logger_app_key", "app-logger-key")
                putString(LoggerManager.COLLECTOR_URL_KEY, collector.url)
            }
        var error: GamebaseException? = null
        GamebaseToastLogger.initializeWithCallback(app) { error = it }
        return error
    }

    @Test
    fun a_withoutAppKeyNothingStartsAndEarlyCallsAreDropped_thenMetaDataStartsItAndLogsReachCollectorAndListener() {
        // the core still initializes, and writes why the app's logger is not started to the SDK's log
        val server = GamebaseServerStub().start()
        // Only the core's server URL is set here, so the logger has no app key yet.
        app.applicationInfo.metaData = Bundle().apply { putString(GamebaseCore.SETTING_SERVER_URL, server.url) }
        val initialized = LinkedBlockingQueue<Boolean>()
        Gamebase.initialize(Robolectric.buildActivity(Activity::class.java).setup().get(), GamebaseConfiguration(STUB_APP_ID, "1.0")) { _, e ->
            initialized.add(e == null)
        }
        assertTrue(initialized.poll(10, TimeUnit.SECONDS)!!)
        server.shutdown()
        // The SDK log holds exactly one entry for the core's tag, and it names the missing
        // meta-data key.
        assertTrue(ShadowLog.getLogsForTag("Gamebase.GamebaseCore").single().msg.contains("gamebase_toast_logger_app_key"))
        assertFalse(ToastLogger.isInitialized())
        // These calls come before the logger is started; the single collected log below lacks the
        // "early" field, so neither of them carries over.
        GamebaseToastLogger.log(LogLevel.ERROR, "early", emptyMap())
        GamebaseToastLogger.setUserField("early", "yes")

        assertNull(initializeWithAppKey())
        val heard = LinkedBlockingQueue<LogEntry>()
        GamebaseToastLogger.setLoggerListener(object : LoggerListener {
            override fun onSuccess(log: LogEntry) { heard.add(log) }
            override fun onSave(log: LogEntry) {}
            override fun onError(log: LogEntry, exception: Exception) {}
        })
        // The user field set after the start is added to the next log as "level" with value 7.
        GamebaseToastLogger.setUserField("level", 7)
        GamebaseToastLogger.log(LogLevel.WARN, "hello", mapOf("stage" to "1-2"))

        val entry = heard.poll(5, TimeUnit.SECONDS)!!
        // The listener's entry uses Gamebase's own LogLevel type, so it is named in full to keep
        // it apart from the logger's imported LogLevel.
        assertEquals(listOf(com.pridalio.android.gamebase.toastlogger.data.LogLevel.WARN, "hello", "1-2"),
            listOf(entry.getLogLevel(), entry.getLogMessage(), entry.getUserField("stage")))
        val sent = collector.logs.single()
        assertEquals(listOf("app-logger-key", "WARN", "hello", "1-2", 7, false),
            listOf(sent["appKey"], sent["logLevel"], sent["body"], sent["stage"], sent["level"], sent.has("early")))
    }

    @Test
    fun b_crashIsLoggedWithTheCrashListenersFields() {
        // This lets the crash test run by itself when the first test has not started the logger.
        if (!ToastLogger.isInitialized()) initializeWithAppKey()
        GamebaseToastLogger.setCrashListener(object : CrashListener {
            override val userFields = mapOf<String, Any>("stage" to "boss")
        })

        // Calling the installed default handler directly stands in for an uncaught exception
        // without killing the test thread.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))

        // The crash is the newest log the collector holds.
        val crash = collector.logs.last()
        assertEquals(listOf("FATAL", "CRASH", "boss"), listOf(crash["logLevel"], crash["logType"], crash["stage"]))
        assertTrue(crash.getString("body").contains("boom"))
    }
}
