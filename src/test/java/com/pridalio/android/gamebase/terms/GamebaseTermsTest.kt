package com.pridalio.android.gamebase.terms

import android.app.Activity
import android.os.Looper
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.terms.listener.TermsUpdateListener
import com.pridalio.android.gamebase.webview.GamebaseWebViewActivity
import com.pridalio.android.stubs.server.GamebaseServerStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GamebaseTermsTest {
    /**
     * These fields are built again for each test, so every test gets its own server and socket.
     */
    private val server = GamebaseServerStub().start()
    private val webSocket = GamebaseWebSocket(server.url)
    private val answers = LinkedBlockingQueue<Pair<Any?, GamebaseException?>>()
    private val contents = JSONObject("""{"contents":[{"termsContentSeq":10,"agreed":true}]}""")

    /**
     * Preferences are initialised before any GamebaseTerms is built, because the tests read the
     * saved terms keys.
     */
    init {
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        GamebaseCore.getInstance().clearSession()
        webSocket.disconnect()
        server.shutdown()
    }

    /**
     * seq, version and payload stand for a pending update saved earlier. The launching data sets a
     * terms URL and show=true so that the view can open.
     */
    private fun newTerms(seq: Int? = null, version: String? = null, payload: String? = null) =
        GamebaseTerms(webSocket, seq, version, payload).apply {
            onLaunchingInfoUpdate(LaunchingInfo("""{"launching":{"app":{"termsService":{"url":"http://127.0.0.1/terms","show":true}}}}"""))
        }

    /**
     * Registers the user and token on the server, then tells the core about the login.
     */
    private fun login(userId: String): AuthToken {
        server.addUser(userId, "token-$userId")
        return AuthToken(userId, "token-$userId").also { GamebaseCore.getInstance().onLoggedIn("appleid", it) }
    }

    private fun <T> callback() = GamebaseDataCallback<T> { data, e -> answers.add(data to e) }
    /**
     * The !! makes a timeout fail the test instead of returning null.
     */
    private fun answer() = answers.poll(10, TimeUnit.SECONDS)!!

    @Suppress("UNCHECKED_CAST")
    private fun agreements(userId: String) = (server.state["terms.agreements"] as Map<String, Map<Int, Boolean>>)[userId]

    /**
     * Idles the main looper between checks so that posted main-thread work can run; after ten
     * seconds the final assert fails the test.
     */
    private fun awaitThat(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Test
    fun queryTermsGivesTheDocumentWithTheUsersAgreements() {
        login("U1")
        (server.state["terms.agreements"] as MutableMap<String, Map<Int, Boolean>>)["U1"] = mapOf(10 to true)
        newTerms().queryTerms(callback())
        val (result, error) = answer()
        assertNull(error)
        assertEquals("""{"termsSeq":1,"termsVersion":"1.0.0","termsCountryType":"ETC","contents":[""" +
            """{"termsContentSeq":10,"agreed":true},{"termsContentSeq":11,"agreed":false}]}""", result.toString())
    }

    @Test
    fun updateTermsLoggedInReachesTheServerAndRefusesAnOverlappingCall() {
        login("U1")
        val terms = newTerms()
        terms.updateTerms(1, "1.0.0", listOf(GamebaseTermsContent(10, true), GamebaseTermsContent(11, false))) {
            answers.add(null to it)
        }
        // The second call overlaps the first and is refused at once with 6924, so its answer
        // arrives before the first call's success; the order of the answer() calls relies on this.
        terms.updateTerms(1, "1.0.0", emptyList()) { answers.add(null to it) }
        assertEquals(6924, answer().second!!.code)
        assertNull(answer().second)
        assertEquals(mapOf(10 to true, 11 to false), agreements("U1"))
        // A successful update also saves the version it sent.
        assertEquals("1.0.0", PreferencesUtil.getEncryptedString("terms_version", null))
    }

    @Test
    fun updateTermsLoggedOutIsSavedAndSentAfterTheNextLogin() {
        // While logged out, the update answers with success and nothing reaches the server.
        newTerms().updateTerms(1, "1.0.0", listOf(GamebaseTermsContent(10, true))) { answers.add(null to it) }
        assertNull(answer().second)
        assertTrue(server.received.isEmpty())

        // The core builds the next GamebaseTerms with what was saved and tells it the login.
        val terms = newTerms(
            PreferencesUtil.getEncryptedInt("terms_sequence", -1),
            PreferencesUtil.getEncryptedString("terms_version", null),
            PreferencesUtil.getEncryptedString("terms_update_payload", null)
        )
        terms.onAuthTokenUpdate(login("U1"), "appleid", null)
        // The saved payload is removed once it has been sent after the login.
        awaitThat { !PreferencesUtil.contains("terms_update_payload") }
        assertEquals(mapOf(10 to true), agreements("U1"))
    }

    @Test
    fun aPendingUpdateThatFailsTellsTheListener() {
        login("U1")
        // The instance starts with a pending payload, but the update of terms 99 below is what the
        // listener reports.
        val terms = newTerms(1, "1.0.0", contents.toString())
        val told = LinkedBlockingQueue<List<Any>>()
        terms.addListener(object : TermsUpdateListener {
            override fun onAfterTermsUpdated(termsSeq: Int, termsVersion: String, payload: JSONObject,
                gbException: GamebaseException) {
                told.add(listOf(termsSeq, termsVersion, payload.toString(), gbException.code))
            }
        })
        // The server knows terms 1 only, so terms 99 fail.
        terms.updateTerms(99, "9.9.9", emptyList()) { answers.add(null to it) }
        assertTrue(answer().second != null)
        // The listener gets seq 99, version 9.9.9, the payload built from the empty list, and
        // error 8999; the saved payload is removed even though the update failed.
        assertEquals(listOf(99, "9.9.9", """{"contents":[]}""", 8999), told.poll(10, TimeUnit.SECONDS))
        assertFalse(PreferencesUtil.contains("terms_update_payload"))
    }

    @Test
    fun showTermsViewUpdatesTheTermsFromTheRedirectAndCloses() {
        login("U1")
        val terms = newTerms()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Opening the view starts GamebaseWebViewActivity, which is built from that intent and
        // loads the launching terms URL.
        terms.showTermsView(activity, null, callback())
        val screen = Robolectric.buildActivity(GamebaseWebViewActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup()
        val webView = screen.get().webView
        assertEquals("http://127.0.0.1/terms", shadowOf(webView).lastLoadedUrl)

        // While the view is shown, a second request is refused with 6925.
        terms.showTermsView(activity, null, callback())
        assertEquals(6925, answer().second!!.code)

        // The redirect carries the push agreement, showtermsflag, the terms seq and version, and
        // the URL-encoded contents. Handling it updates the server, answers with isTermsUIOpened
        // and a pushConfiguration, and finishes the screen.
        val query = URLEncoder.encode(contents.toString(), "UTF-8")
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView,
            "gamebase://termsclose?agreepush=true,false&showtermsflag=false&termsseq=1&termsversion=1.0.0&queryterms=$query")
        val (result, error) = answer()
        assertNull(error)
        val json = JSONObject(result.toString())
        assertTrue(json.getBoolean("isTermsUIOpened"))
        assertTrue(json.getJSONObject("pushConfiguration").getBoolean("pushEnabled"))
        assertEquals(mapOf(10 to true), agreements("U1"))
        // The screen finishes asynchronously; only after it is destroyed does isTermsViewShown
        // turn false.
        awaitThat { screen.get().isFinishing }
        screen.pause().stop().destroy()
        assertFalse(terms.isTermsViewShown())

        // The redirect said the terms need no showing any more.
        terms.showTermsView(activity, null, callback())
        assertFalse(JSONObject(answer().first.toString()).getBoolean("isTermsUIOpened"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
