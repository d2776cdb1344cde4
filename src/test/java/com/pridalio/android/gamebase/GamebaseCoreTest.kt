/*
 * Runs the Gamebase entry points end to end under Robolectric, against a local server stub and,
 * where reports matter, a log collector stub. Before each test, the app metadata is pointed at the
 * stub URL and the shared core's session, report and registry listeners are cleared. Tests then
 * drive initialize, Apple ID login through the web screen, logout or withdraw, and the await
 * helper turns each callback into a blocking result. Report checks flush the logger for the
 * report's app key and read the stability codes the collector received.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listener.AuthTokenUpdateListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseListenerRegistry
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.logger.LoggerManager
import com.pridalio.android.stubs.server.GamebaseServerStub
import com.pridalio.android.stubs.server.LogCollectorStub
import com.pridalio.android.stubs.server.STUB_APP_ID
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GamebaseCoreTest {
    private val server = GamebaseServerStub().start()
    private val game = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The core is one shared instance for every test, so setUp has to reset its state rather than
     * rely on a new object.
     */
    private val core = GamebaseCore.getInstance()

    @Before
    fun setUp() {
        RuntimeEnvironment.getApplication().applicationInfo.metaData =
            Bundle().apply { putString(GamebaseCore.SETTING_SERVER_URL, server.url) }
        core.clearSession()
        // each test starts as a new process would: no report made yet, none registered
        ReflectionHelpers.setField(core, "internalReport", null)
        // The registry keeps its listeners in a static set that outlives each test, so a report
        // left registered by an earlier test could also hear a push.
        ReflectionHelpers.getStaticField<MutableSet<Any>>(GamebaseListenerRegistry::class.java, "listeners").clear()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Turns a callback API into a blocking call. The latch opens on the first callback, and the
     * test fails if none arrives within ten seconds.
     */
    private fun <T> await(call: ((T?, GamebaseException?) -> Unit) -> Unit): Pair<T?, GamebaseException?> {
        val done = CountDownLatch(1)
        var result: Pair<T?, GamebaseException?> = null to null
        call { data, e -> result = data to e; done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return result
    }

    /**
     * An app id the stub does not know makes the launching fail, which
     * failedLaunchingCallsBackWithTheError uses.
     */
    private fun initialize(appId: String = STUB_APP_ID) =
        await<LaunchingInfo> { done -> Gamebase.initialize(game, GamebaseConfiguration(appId, "1.0")) { info, e -> done(info, e) } }

    /**
     * Starts the login, builds the login screen from the intent the game activity started, then
     * fakes the redirect the web page would make with id_token player-1. That redirect completes
     * the login callback and releases await.
     */
    private fun loginWithAppleId(): Pair<AuthToken?, GamebaseException?> = await { done ->
        Gamebase.login(game, "appleid") { token, e -> done(token, e) }
        val screen = Robolectric.buildActivity(AppleIdWebLoginActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val webView = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        // AppleIdAdapter took the service id from the launching info.
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("client_id=stub.apple.service"))
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "gamebase://auth/appleid?id_token=player-1")
    }

    /** Points the launching's report setting at a new app key whose logs go to [collector]. */
    private fun reportTo(collector: LogCollectorStub): String {
        // nanoTime gives each call its own app key, so this test's logger and logs are not shared
        // with another test's.
        val reportKey = "core-" + System.nanoTime()
        (server.state["launching"] as JSONObject).getJSONObject("stability").put("appKey", reportKey).put("logLevel", "DEBUG")
        RuntimeEnvironment.getApplication().applicationInfo.metaData.putString(LoggerManager.COLLECTOR_URL_KEY, collector.url)
        return reportKey
    }

    /** The stability codes [collector] got for [reportKey], once there are at least [least]. */
    private fun sent(collector: LogCollectorStub, reportKey: String, least: Int = 0): List<String> {
        val logger = LoggerManager.getInstance().getLogger(reportKey)!!
        val deadline = System.currentTimeMillis() + 5000
        // Flushes at least once, then keeps flushing until the collector holds least logs or five
        // seconds pass. With the default least of 0, it flushes exactly once and returns whatever
        // has arrived.
        do logger.flush() while (collector.logs.size < least && System.currentTimeMillis() < deadline)
        return collector.logs.map { it.getString("GBStabilityCode") }
    }

    /**
     * Posts an empty task to the report and waits for it to run, so the report's background start
     * is finished before the test goes on.
     */
    private fun reportStarted() = await<Unit> { done -> core.internalReport!!.post { done(null, null) } }

    @Test
    fun initializeJoinsTheModulesWithTheLaunchingInfo() {
        assertNull(initialize().second)

        assertTrue(core.isInitialized)
        assertEquals("GAME", core.internalReport!!.appTypeCode)
        assertEquals("ko", core.language.deviceLanguageCodeFromLaunching)
        assertEquals("http://127.0.0.1/terms", ReflectionHelpers.getField<AtomicReference<String?>>(core.terms, "termsUrl").get())
        assertEquals("real", PreferencesUtil.getEncryptedString("init_last_user_zone_type", null))
    }

    @Test
    fun failedLaunchingCallsBackWithTheError() {
        val (info, error) = initialize("unknown-app")

        assertNull(info)
        // A launching failure comes back wrapped: the outer code is SERVER_UNKNOWN_ERROR, and the
        // cause carries the stub's own code.
        assertEquals(GamebaseError.SERVER_UNKNOWN_ERROR, error!!.code)
        assertEquals(-4000101, (error.cause as GamebaseException).code)
    }

    @Test
    fun secondFailedInitializeIsReportedAsFailedMultipleTimes() {
        val collector = LogCollectorStub().start()
        val reportKey = reportTo(collector)
        // a second initialize keeps the one report, so each failure is counted once
        repeat(2) { initialize(); reportStarted() }

        initialize("unknown-app")
        // A single failure is not yet enough for the repeated-failure code.
        assertTrue(sent(collector, reportKey).none { it.endsWith("INIT_FAILED_MULTIPLE_TIMES") })
        initialize("unknown-app")
        // After the second failure exactly one such code is expected; least 1 makes sent keep
        // flushing until it has arrived.
        assertEquals(1, sent(collector, reportKey, 1).count { it.endsWith("INIT_FAILED_MULTIPLE_TIMES") })
        collector.shutdown()
    }

    @Test
    fun loginThroughTheAppleIdScreenStartsTheSessionAndLogoutEndsIt() {
        val collector = LogCollectorStub().start()
        val reportKey = reportTo(collector)
        initialize()
        reportStarted()
        var told: AuthToken? = null
        // The listener is added straight to the core's private list, so the test can see the token
        // the core hands out after login.
        ReflectionHelpers.getField<MutableList<AuthTokenUpdateListener>>(core, "authTokenListeners")
            .add(object : AuthTokenUpdateListener {
                override fun onAuthTokenUpdate(authToken: AuthToken, idPCode: String?, thirdIdPCode: String?) { told = authToken }
            })

        val (token, error) = loginWithAppleId()

        assertNull(error)
        assertEquals(token!!.userId, Gamebase.getUserID())
        assertEquals(token.accessToken, server.users[token.userId])
        assertEquals(token.userId, told!!.userId)
        assertEquals("appleid", Gamebase.getLastLoggedInProvider())
        // Waits until at least one log has arrived, so the LOGIN_SUCCESS entry is there before
        // single looks for it.
        sent(collector, reportKey, 1)
        assertEquals("appleid", collector.logs.single { it.getString("GBStabilityCode").endsWith("LOGIN_SUCCESS") }.getString("GBLoginIDP"))
        collector.shutdown()

        // Logout must clear the user id on the device and also remove the token from the stub's
        // user table.
        assertNull(await<Unit> { done -> Gamebase.logout(game) { done(null, it) } }.second)
        assertNull(Gamebase.getUserID())
        assertNull(server.users[token.userId])
    }

    @Test
    fun accountCallsWithoutSessionFailWithNotLoggedIn() {
        initialize()
        // The core is initialized but no one has logged in, so withdraw must fail with
        // NOT_LOGGED_IN.
        assertEquals(GamebaseError.NOT_LOGGED_IN, await<Unit> { done -> Gamebase.withdraw(game) { done(null, it) } }.second!!.code)
    }

    @Test
    fun serverPushReachesTheInternalReportThroughTheRegistry() {
        val collector = LogCollectorStub().start()
        val reportKey = reportTo(collector)
        // a second initialize keeps the one report, so the push is reported once
        repeat(2) { initialize(); reportStarted() }

        // The push travels over the socket the core opened and reaches the internal report through
        // the registry, not through a direct call.
        server.push("serverPush", JSONObject().put("type", "transferKickout").put("data", "moved"))

        sent(collector, reportKey, 1)
        Thread.sleep(300) // a second report would log just after the first
        // single fails if a second report also logged the push.
        assertTrue(sent(collector, reportKey).single().endsWith("SERVERPUSH_TRANSFER_KICKOUT"))
        collector.shutdown()
    }
}
