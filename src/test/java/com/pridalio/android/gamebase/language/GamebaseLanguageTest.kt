/*
 * Tests GamebaseLanguage: how a key is looked up through several language tables, how the display
 * language is picked from an explicit code or the device locale, and how launching data and
 * launching failures set the two launching language codes. Most tests work on one fresh instance,
 * and the awaitCall helper blocks until the asynchronous initialize calls back. One test starts
 * the whole core against a stub server and a stub log collector to check that a missing key is
 * both returned as itself and reported.
 */
package com.pridalio.android.gamebase.language

import android.app.Activity
import android.os.Bundle
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseLanguage
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.pridalio.android.logger.LoggerManager
import com.pridalio.android.stubs.server.GamebaseServerStub
import com.pridalio.android.stubs.server.LogCollectorStub
import com.pridalio.android.stubs.server.STUB_APP_ID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GamebaseLanguageTest {
    private val language = GamebaseLanguage()

    /**
     * Builds launching JSON that holds only the app language section; both codes go in unescaped,
     * so they must not contain quotes.
     */
    private fun launching(default: String, device: String) =
        """{"launching":{"app":{"language":{"defaultLanguage":"$default","deviceLanguage":"$device"}}}}"""

    /**
     * Hands the call a completion callback and fails the test if that callback does not fire
     * within five seconds; the latch counts once, so a second invocation has no effect.
     */
    private fun awaitCall(call: (() -> Unit) -> Unit) {
        val done = CountDownLatch(1)
        call { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    private fun initialize(displayLanguageCode: String) =
        awaitCall { language.initialize(RuntimeEnvironment.getApplication(), displayLanguageCode, it) }

    @Test
    fun keyIsResolvedByDisplayThenLaunchingDeviceThenLaunchingDefaultThenEnglishThenItself() {
        // "ko" becomes the display language, so it is searched before the launching device code
        // "de" and default code "es".
        initialize("ko")
        language.onLaunchingInfoUpdate(LaunchingInfo(launching("es", "de")))
        // The expected values below trace the chain: k1 is found in "de", k2 is missing there and
        // comes from "es", k3 only exists in the table stored under "EN" and still answers as
        // English, and a key found nowhere comes back unchanged.
        language.gamebaseLocalizedStringContainer.putAllLanguages(mapOf(
            "de" to mapOf("k1" to "de"),
            "es" to mapOf("k1" to "es", "k2" to "es"),
            "EN" to mapOf("k1" to "en", "k2" to "en", "k3" to "en")
        ))

        // The display language "ko" answers first, with the text from its loaded resources.
        assertEquals("확인", language.getLocalizedStringValue("common_ok_button"))
        assertEquals(listOf("de", "es", "en", "missing_key"),
            listOf("k1", "k2", "k3", "missing_key").map { language.getLocalizedStringValue(it) })
    }

    @Test
    fun aLoadedDeviceLanguageIsTheDisplayLanguageWhenNoneIsGiven() {
        // The default locale is swapped only around initialize and restored right after, so later
        // tests see the device locale again.
        val deviceLocale = Locale.getDefault()
        Locale.setDefault(Locale.KOREAN)
        val koreanDevice = GamebaseLanguage()
        awaitCall { koreanDevice.initialize(RuntimeEnvironment.getApplication(), it) }
        Locale.setDefault(deviceLocale)

        assertEquals("ko", koreanDevice.displayLanguageCode)
    }

    @Test
    fun theCoresLanguageReturnsAMissingKeyAsItselfAndReportsIt() {
        // A report key made unique with nanoTime gives this run its own logger, so the collector's
        // logs can be tied to it.
        val server = GamebaseServerStub().start()
        val collector = LogCollectorStub().start()
        val reportKey = "language-" + System.nanoTime()
        (server.state["launching"] as JSONObject).getJSONObject("stability").put("appKey", reportKey)
        // The manifest meta-data points the core at the stub server and the stub collector.
        RuntimeEnvironment.getApplication().applicationInfo.metaData = Bundle().apply {
            putString(GamebaseCore.SETTING_SERVER_URL, server.url)
            putString(LoggerManager.COLLECTOR_URL_KEY, collector.url)
        }
        awaitCall { done ->
            GamebaseCore.getInstance().initialize(Robolectric.buildActivity(Activity::class.java).get(),
                GamebaseConfiguration(STUB_APP_ID, "1.0")) { _, _ -> done() }
        }
        // Posting a marker task and waiting for it lets the test go on once internalReport has
        // reached that task, after what was queued before it.
        awaitCall { done -> GamebaseCore.getInstance().internalReport!!.post { done() } }

        assertEquals("missing_key", GamebaseCore.getInstance().language.getLocalizedStringValue("missing_key"))
        // Flushing sends the buffered log now, so the collector holds exactly the one report
        // checked below.
        LoggerManager.getInstance().getLogger(reportKey)!!.flush()
        assertEquals("GamebaseLanguage.getLocalizedStringValue", collector.logs.single().getString("GBFunctionName"))
        server.shutdown()
        collector.shutdown()
    }

    @Test
    fun launchingReplacesAnUnknownDisplayLanguageOnlyByALoadedDeviceLanguage() {
        // "xx" is not a loaded language, and neither is the launching device code "yy", so the
        // display code is left as is.
        initialize("xx")
        language.onLaunchingInfoUpdate(LaunchingInfo(launching("en", "yy")))
        assertEquals("xx", language.displayLanguageCode)

        // "ja" is loaded, so it replaces the unknown display code.
        language.onLaunchingInfoUpdate(LaunchingInfo(launching("en", "ja")))
        assertEquals("ja", language.displayLanguageCode)

        // a loaded display language stays
        language.onLaunchingInfoUpdate(LaunchingInfo(launching("en", "ko")))
        assertEquals("ja", language.displayLanguageCode)
    }

    @Test
    fun emptyLaunchingCodesKeepTheOldOnes() {
        // A launching failure whose message is launching JSON still sets the codes to "es" and
        // "de"; the blank codes, the missing language section and the non-JSON failure that follow
        // all leave those codes unchanged.
        language.onGetLaunchingFailed(GamebaseException("launching", 8999, launching("es", "de")))
        language.onLaunchingInfoUpdate(LaunchingInfo(launching("", " ")))
        language.onLaunchingInfoUpdate(LaunchingInfo("""{"launching":{"app":{}}}"""))
        language.onGetLaunchingFailed(GamebaseException("launching", 8999, "no launching"))

        assertEquals("es" to "de", language.defaultLanguageCodeFromLaunching to language.deviceLanguageCodeFromLaunching)
    }
}
