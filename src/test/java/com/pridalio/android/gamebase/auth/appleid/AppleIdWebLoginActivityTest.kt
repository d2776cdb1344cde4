/*
 * Tests the Apple ID web login screen through IdPProviderImpl. The login starts an activity that
 * loads the configured login URL with the service id and the gamebase redirect. A redirect to that
 * URI hands its query parameters back as the credential and finishes the screen, while destroying
 * the screen before any redirect ends the login with AUTH_USER_CANCELED.
 */
package com.pridalio.android.gamebase.auth.appleid

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.pridalio.android.gamebase.auth.IdPProviderImpl
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppleIdWebLoginActivityTest {
    private val game = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val provider = IdPProviderImpl(listOf(AppleIdAdapter().apply { setServiceId("svc") })).apply {
        initialize(RuntimeEnvironment.getApplication(),
            AuthProviderConfiguration("""{"launching":{"app":{"idP":{"appleid":{"loginUrl":"http://127.0.0.1/login"}}}}}"""))
    }
    private var credential: Map<String, Any?>? = null
    private var error: GamebaseException? = null

    /**
     * Robolectric only records the started intent, so the test builds the login screen from it by
     * hand.
     */
    private fun openLoginScreen() = run {
        provider.login(game, "appleid") { data, e -> credential = data; error = e }
        Robolectric.buildActivity(AppleIdWebLoginActivity::class.java, shadowOf(game).nextStartedActivity).setup()
    }

    @Test
    fun redirectHandsBackTheCredential() {
        val screen = openLoginScreen().get()
        val webView = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals("http://127.0.0.1/login?client_id=svc&redirect_uri=gamebase%3A%2F%2Fauth%2Fappleid", shadowOf(webView).lastLoadedUrl)
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "gamebase://auth/appleid?code=c1&id_token=i1"))
        assertEquals(mapOf("code" to "c1", "id_token" to "i1"), credential)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun closedScreenCancelsTheLogin() {
        openLoginScreen().destroy()
        assertEquals(GamebaseError.AUTH_USER_CANCELED, error!!.code)
    }
}
