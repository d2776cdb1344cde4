/*
 * Tests loggers made by LoggerManager against a LogCollectorStub whose URL is put in the
 * application's meta-data before each test. One test checks that a warn log reaches the collector
 * with its app key, level, type, body, user field and extra fields, and that an app key takes only
 * one logger. The other checks that a batch the collector refuses is kept and arrives, in order,
 * with a later send. Each test builds a new app key from nanoTime, because LoggerManager is a
 * process-wide instance that refuses a second logger for a key.
 */
package com.pridalio.android.logger

import android.os.Bundle
import com.pridalio.android.ServiceZone
import com.pridalio.android.stubs.server.LogCollectorStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started when the test instance is built and shut down in tearDown, so every test gets its
     * own collector.
     */
    private val collector = LogCollectorStub().start()
    private val appKey = "logger-" + System.nanoTime()
    private val configuration = LoggerConfiguration.Builder().setAppKey(appKey).setServiceZone(ServiceZone.ALPHA).build()

    @Before
    fun setUp() {
        // The collector URL is read from the application's meta-data under COLLECTOR_URL_KEY, so
        // it must be in place before newLogger is called.
        app.applicationInfo.metaData = Bundle().apply { putString(LoggerManager.COLLECTOR_URL_KEY, collector.url) }
    }

    @After
    fun tearDown() = collector.shutdown()

    @Test
    fun logReachesCollectorWithItsFieldsAndAppKeyTakesOneLogger() {
        val logger = LoggerManager.getInstance().newLogger(app, configuration)
        logger.setUserField("GBLastLoggedInUserID", "user-1")
        logger.warn("Auth", "GB_AUTH_LOGOUT_FAILED", mapOf("GBErrorCode" to 3, "GBDetail" to null))
        logger.flush()

        val log = collector.logs.single()
        assertEquals(appKey, log.getString("appKey"))
        assertEquals("WARN", log.getString("logLevel"))
        assertEquals("Auth", log.getString("logType"))
        assertEquals("GB_AUTH_LOGOUT_FAILED", log.getString("body"))
        assertEquals("user-1", log.getString("GBLastLoggedInUserID"))
        assertEquals(3, log.getInt("GBErrorCode"))
        assertFalse(log.has("GBDetail"))

        // A second newLogger for the same app key throws, and getLogger still gives the first
        // logger.
        assertThrows(IllegalStateException::class.java) { LoggerManager.getInstance().newLogger(app, configuration) }
        assertSame(logger, LoggerManager.getInstance().getLogger(appKey))
    }

    @Test
    fun unsentBatchStaysAndGoesWithNextSend() {
        val logger = LoggerManager.getInstance().newLogger(app, configuration)
        // While down the collector receives nothing, so the flush leaves zero logs on it.
        collector.down = true
        logger.error("Init", "FIRST", emptyMap())
        logger.flush()
        assertEquals(0, collector.logs.size)

        collector.down = false
        logger.error("Init", "SECOND", emptyMap())
        // Two flushes are made, and after them the kept FIRST log has arrived ahead of SECOND.
        logger.flush()
        logger.flush()
        assertEquals(listOf("FIRST", "SECOND"), collector.logs.map { it.getString("body") })
    }
}
