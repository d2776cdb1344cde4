/*
 * Drives GamebaseInternalReport directly against a log collector stub and checks which stability
 * codes it sends, with which fields, and when it holds them back. Each report is built from a
 * LaunchingStability with app key version 3, and the test waits until its background start is
 * done. The sent helper flushes the logger for a key and reads the codes the collector holds for
 * that key. Preferences are initialized in setUp because the report saves its setting there and
 * reads it back when given none.
 */
package com.pridalio.android.gamebase

import android.os.Bundle
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.logger.LoggerManager
import com.pridalio.android.stubs.server.LogCollectorStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GamebaseInternalReportTest {
    private val app = RuntimeEnvironment.getApplication()
    private val collector = LogCollectorStub().start()
    /**
     * A fresh key for each test instance keeps each test's logger and collector logs apart.
     */
    private val appKey = "report-" + System.nanoTime()
    private val failure = GamebaseException("com.pridalio.test", 8999, "boom")

    @Before
    fun setUp() {
        app.applicationInfo.metaData = Bundle().apply { putString(LoggerManager.COLLECTOR_URL_KEY, collector.url) }
        PreferencesUtil.initialize(app)
    }

    @After
    fun tearDown() = collector.shutdown()

    /**
     * The 3 given here comes back as GBInternalReportVersion in every log and as appKeyVersion on
     * the report.
     */
    private fun stability(key: String = appKey, level: String = "DEBUG", use: Boolean = true) =
        LaunchingStability(key, 3, isUseFlag = use, logLevel = level)

    /** A report whose background start has finished. */
    private fun newReport(stability: LaunchingStability?, zone: String = "real") =
        GamebaseInternalReport(app, stability, zone, "GAME").also { report ->
            val started = CountDownLatch(1)
            report.post { started.countDown() }
            assertTrue(started.await(5, TimeUnit.SECONDS))
        }

    /** The stability codes of the logs the collector got for [key], after the logger's sends. */
    private fun sent(key: String = appKey): List<String> {
        LoggerManager.getInstance().getLogger(key)?.flush()
        // One collector can hold logs for several keys within a test, so logs are picked out by
        // their appKey field.
        return collector.logs.filter { it.getString("appKey") == key }.map { it.getString("GBStabilityCode") }
    }

    @Test
    fun failedLogoutArrivesWithItsFields() {
        val report = newReport(stability())
        report.reportLogout(failure)

        assertEquals(listOf("GB_AUTH_LOGOUT_FAILED"), sent())
        val log = collector.logs.single()
        assertEquals("ERROR", log.getString("logLevel"))
        assertEquals("Auth", log.getString("logType"))
        assertEquals("Logout", log.getString("GBSubCategory1"))
        // The numeric code 8999 of the exception arrives as the string "8999".
        assertEquals("8999", log.getString("GBErrorCode"))
        assertEquals("com.pridalio.test", log.getString("GBErrorDomain"))
        assertEquals("3", log.getString("GBInternalReportVersion"))
        assertEquals("GAME", log.getString("GBProjectTypeCode"))
        assertEquals(app.packageName, log.getString("GBGameID"))
        // a user cancel has its own code, at INFO
        report.reportLogout(GamebaseException("com.pridalio.test", 3001, "canceled"))
        assertEquals("GB_AUTH_LOGOUT_CANCELED", sent().last())
        assertEquals("INFO", collector.logs.last().getString("logLevel"))
    }

    @Test
    fun levelBelowTheSettingAndADisabledSettingSendNothing() {
        // With the threshold at WARN, a logout with no error sends nothing.
        newReport(stability(level = "WARN")).reportLogout(null)
        assertEquals(emptyList<String>(), sent())

        val disabled = "$appKey-off"
        // When isUseFlag is false the report sends nothing, even for an error.
        newReport(stability(disabled, use = false)).reportLogout(failure)
        assertEquals(emptyList<String>(), sent(disabled))
    }

    @Test
    fun savedSettingOfTheZoneIsUsedWhenTheCallerGivesNone() {
        // the caller's setting is kept under its zone for later starts
        newReport(stability(), "beta")
        // The saved setting is one JSON object keyed by zone, here holding an entry under beta.
        val saved = JSONObject(PreferencesUtil.getEncryptedString("internal_report_configuration", null)!!)
        assertEquals(appKey, saved.getJSONObject("beta").getString("appKey"))

        // Given no stability, the report takes the saved beta entry, which carries version 3.
        val fromSaved = newReport(null, "beta")
        assertEquals(3L, fromSaved.appKeyVersion)
        fromSaved.reportWithdraw(failure)
        assertEquals(listOf("GB_AUTH_WITHDRAW_FAILED"), sent())
        // no saved setting for the zone, and the bundled default decodes to nothing
        PreferencesUtil.remove("internal_report_configuration")
        // With nothing saved for the zone and nothing from the default, the version falls to 0.
        assertEquals(0L, newReport(null, "alpha").appKeyVersion)
    }

    @Test
    fun repeatedFailuresAreThrottledUntilASuccess() {
        val report = newReport(stability())
        // Two identical failures in a row send one log.
        repeat(2) { report.onItemListPurchasable("iap", null, failure) }
        assertEquals(listOf("GB_PURCHASE_ITEM_LIST_FAILED"), sent())
        report.onItemListPurchasable("iap", null, null)
        report.onItemListPurchasable("iap", null, failure)
        // The success in between resets the hold, so the next failure is sent again: two logs in
        // all.
        assertEquals(2, sent().size)

        // an init failure is reported once it happened a second time
        val init = { e: GamebaseException? ->
            report.onCoreDataInitialized(GamebaseCoreDataInitializeResult(GamebaseConfiguration("app", "1.0", "v1.3", "real", "GG"), e))
        }
        repeat(3) { init(failure) }
        init(null)
        repeat(2) { init(failure) }
        // Three failures give one report, at the second of them; the success resets the count; the
        // next two failures give the second report, two in all.
        assertEquals(2, sent().count { it == "GB_INIT_FAILED_MULTIPLE_TIMES" })
    }

    @Test
    fun heartbeatCodesSixAndSevenAreReported() {
        val report = newReport(stability())
        // Only heartbeat codes 6 and 7 produce codes; heartbeat 5 and a network observer with code
        // 6 send nothing.
        listOf(ObserverData("heartbeat", 6), ObserverData("heartbeat", 7), ObserverData("heartbeat", 5), ObserverData("network", 6))
            .forEach { report.onObserverData(it) }
        assertEquals(listOf("GB_EVENT_OBSERVER_INVALID_MEMBER", "GB_EVENT_OBSERVER_BANNED_MEMBER"), sent())
    }

    @Test
    fun purchaseInitFailureIsReportedOncePerNewError() {
        val report = newReport(stability())
        val settings = JSONObject().put("appKey", "iap")
        repeat(2) { report.reportInitFailed("iap", settings, "no store") }
        report.reportInitFailed("iap", settings, "store gone")
        report.reportInitFailed("iap", settings, null)
        report.reportInitFailed("iap", settings, "store gone")
        // Five calls give three sends, and the repeated "no store" is held back.
        assertEquals(List(3) { "GB_PURCHASE_INIT_FAILED" }, sent())
    }
}
