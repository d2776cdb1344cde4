/*
 * Tests the ToastLogger facade against a LogCollectorStub named in the application's meta-data.
 * One test checks that the listener hears onSave when the collector is down and onSuccess once it
 * is back. It also checks that the saved log is sent before the new one, and that global and
 * per-entry user fields both reach the collector. The other test checks the crash reporter: an
 * uncaught exception becomes a FATAL CRASH log carrying the crash data adapter's fields, and the
 * exception is passed on to the handler present at initialization.
 */
package com.pridalio.android.logger

import android.os.Bundle
import com.pridalio.android.stubs.server.LogCollectorStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ToastLoggerTest {
    /**
     * Started per test instance and shut down in tearDown.
     */
    private val collector = LogCollectorStub().start()

    @Before
    fun setUp() {
        RuntimeEnvironment.getApplication().applicationInfo.metaData =
            Bundle().apply { putString(LoggerManager.COLLECTOR_URL_KEY, collector.url) }
    }

    @After
    fun tearDown() = collector.shutdown()

    /**
     * Each call uses a new app key, so repeated initialization in one process never reuses a key;
     * the flag decides whether initialization installs the crash reporter.
     */
    private fun initialize(crashReporter: Boolean) = ToastLogger.initialize(
        ToastLoggerConfiguration.newBuilder().setAppKey("toast-" + System.nanoTime())
            .setEnabledCrashReporter(crashReporter).build()
    )

    @Test
    fun logWithUserFieldsReachesCollectorAndListenerHearsSaveThenSuccess() {
        initialize(false)
        // poll waits up to five seconds, so the checks hold even if the listener is called later
        // or from another thread.
        val heard = LinkedBlockingQueue<String>()
        ToastLogger.setLoggerListener(object : ToastLoggerListener {
            override fun onSuccess(log: LogEntry) { heard.add("success:" + log.getLogMessage()) }
            override fun onSave(log: LogEntry) { heard.add("save:" + log.getLogMessage()) }
            override fun onError(log: LogEntry, exception: Exception) { heard.add("error:" + log.getLogMessage()) }
        })
        // The global user field goes into every later log along with the entry's own user fields.
        ToastLogger.setUserField("GBUserID", "user-1")
        fun log(message: String) = ToastLogger.log(
            LogEntry.newBuilder().setLogLevel(LogLevel.INFO).setLogMessage(message).setUserFields(mapOf("stage" to "3")).build()
        )

        collector.down = true
        // With the collector down, this log is saved rather than reported as an error.
        log("first")
        assertEquals("save:first", heard.poll(5, TimeUnit.SECONDS))
        collector.down = false
        log("second")
        assertEquals("success:second", heard.poll(5, TimeUnit.SECONDS))

        // The saved first log reaches the collector ahead of the second one.
        assertEquals(listOf("first", "second"), collector.logs.map { it.getString("body") })
        val log = collector.logs[0]
        assertEquals("INFO", log.getString("logLevel"))
        // The entry sets no log type, and the sent log carries NORMAL.
        assertEquals("NORMAL", log.getString("logType"))
        assertEquals("user-1", log.getString("GBUserID"))
        assertEquals("3", log.getString("stage"))
    }

    @Test
    fun crashIsLoggedWithAdapterFieldsAndHandedOn() {
        // The default handler is shared by the whole JVM, so the original is restored in finally
        // to keep it from leaking into other tests.
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        // Installed before initialize(true), so this is the handler the crash reporter finds and
        // hands the crash on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        try {
            initialize(true)
            ToastLogger.setCrashDataAdapter { mapOf("GBCrashUser" to "user-2") }
            val crash = IllegalStateException("boom")
            // The handler is called directly, and the collector is checked without waiting, so the
            // crash log is sent before uncaughtException returns.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

            val log = collector.logs.single()
            assertEquals("FATAL", log.getString("logLevel"))
            assertEquals("CRASH", log.getString("logType"))
            assertTrue(log.getString("body").contains("boom"))
            assertEquals("user-2", log.getString("GBCrashUser"))
            assertEquals(listOf(crash), handedOn)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
