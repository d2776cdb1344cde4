/*
 * Robolectric tests that open a GamebaseWebViewActivity through Gamebase.WebView.showWebView and
 * check the page it loads, how it routes URLs, how it applies a configuration and how it closes.
 * Each test calls show, which makes the request from a plain host activity and then builds the
 * activity from the intent that host recorded. The scheme callback and the close callback both
 * append to the shared told list, so its order shows which of them ran first. Closing is checked
 * once through a matching custom scheme and once through closeWebView.
 */
package com.pridalio.android.gamebase.webview

import android.app.Activity
import android.widget.LinearLayout
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class GamebaseWebViewActivityTest {
    /**
     * Plain host activity: showWebView only records a start intent on it, and
     * shadowOf(activity).nextStartedActivity hands that intent back for building the real screen.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Collects, in call order, each URL given to the scheme callback and "closed" from the close
     * callback.
     */
    private val told = mutableListOf<String?>()

    private fun show(configuration: GamebaseWebViewConfiguration?): ActivityController<GamebaseWebViewActivity> {
        Gamebase.WebView.showWebView(activity, "http://127.0.0.1/page", configuration, { told.add("closed") },
            listOf("game://"), { url, _ -> told.add(url) })
        // nextStartedActivity takes the recorded intent, so each show call must be preceded by
        // exactly one showWebView.
        return Robolectric.buildActivity(GamebaseWebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
    }

    @Test
    fun showsTheUrlHandsSchemeUrlsOnAndClosesByTheScheme() {
        val screen = show(null)
        val webView = screen.get().webView
        assertEquals("http://127.0.0.1/page", shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "game://done?x=1"))
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        // The scheme URL comes before "closed", so the scheme callback runs first and the close
        // callback has run by the time destroy returns.
        assertEquals(listOf("game://done?x=1", "closed"), told)
    }

    @Test
    fun appliesTheConfigurationAndClosesOnCloseWebView() {
        val screen = show(GamebaseWebViewConfiguration.newBuilder().setNavigationBarVisible(false)
            .enableFixedFontSize(true).enableAutoCloseByCustomScheme(false).build())
        val webView = screen.get().webView
        // Fixed font size shows as a textZoom of 100, and a hidden navigation bar leaves the
        // WebView as the only child of its LinearLayout parent.
        assertEquals(100, webView.settings.textZoom)
        assertEquals(1, (webView.parent as LinearLayout).childCount)
        // With auto close off, the scheme URL still reaches the callback but the activity keeps
        // running.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "game://event")
        assertFalse(screen.get().isFinishing)

        Gamebase.WebView.closeWebView(activity)
        // closeWebView only takes effect once the main looper runs its pending work, so the looper
        // is idled before isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        assertEquals(listOf("game://event", "closed"), told)
    }
}
