/*
 * Shows one web page in its own activity. open() stores the page in a static slot and starts the
 * activity. onCreate reads that page and builds a WebView, adding a close button if the
 * configuration asks for one. URLs that start with any given scheme go to the event callback
 * instead of loading. A weak static reference to the screen on display lets close() finish it and
 * lets a later open() report replacing it. onDestroy clears both static slots and fires onClose
 * only when the activity is really finishing.
 */
package com.pridalio.android.gamebase.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import java.lang.ref.WeakReference

/**
 * The SDK's web view screen: shows the URL that open() gives, hands a URL that starts with one of
 * the schemes to onEvent instead of loading it, and tells onClose when it closes for good.
 */
class GamebaseWebViewActivity : Activity() {
    private class Page(
        val url: String,
        val configuration: GamebaseWebViewConfiguration,
        val onClose: GamebaseCallback?,
        val schemes: List<String>,
        val onEvent: GamebaseDataCallback<String>?
    )

    /**
     * Held per instance so that onDestroy works on this screen's own page, even after open() has
     * replaced the static one.
     */
    private var page: Page? = null
    lateinit var webView: WebView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A screen recreated after its page was closed has nothing to show.
        val page = current ?: return finish()
        this.page = page
        shown = WeakReference(this)
        val configuration = page.configuration
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Pins text zoom at 100 percent so the system font scale does not enlarge the page.
        if (configuration.isFixedFontSize) webView.settings.textZoom = 100
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Also reached through the WebResourceRequest form on newer systems.")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // This is a prefix match. With an empty scheme list, none() is true, so every URL
                // loads normally.
                if (page.schemes.none { url.startsWith(it) }) return false
                page.onEvent?.onCallback(url, null)
                if (configuration.isAutoCloseByCustomScheme) finish()
                return true
            }
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        if (configuration.isNavigationBarVisible) {
            layout.addView(Button(this).apply { text = "X"; setOnClickListener { finish() } })
        }
        layout.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(layout)
        // Converts dp to pixels; for example, 300 dp at density 2.0 gives a 600-pixel width.
        if (configuration.style == 1) {
            val density = resources.displayMetrics.density
            window.setLayout((configuration.popupWidthDp * density).toInt(), (configuration.popupHeightDp * density).toInt())
        }
        webView.loadUrl(page.url)
    }

    override fun onDestroy() {
        super.onDestroy()
        val page = page ?: return
        // A recreation such as a rotation also destroys the activity but keeps current set, so
        // onCreate picks the page up again; cleanup and onClose wait for a real finish.
        if (!isFinishing) return
        // The identity checks stop an older screen's destroy from clearing a newer page or
        // activity.
        if (current === page) current = null
        if (shown?.get() === this) shown = null
        page.onClose?.onCallback(null)
    }

    companion object {
        @Volatile
        private var current: Page? = null
        @Volatile
        private var shown: WeakReference<GamebaseWebViewActivity>? = null

        internal fun open(
            activity: Activity, url: String, configuration: GamebaseWebViewConfiguration?, onClose: GamebaseCallback?,
            schemes: List<String>?, onEvent: GamebaseDataCallback<String>?
        ) {
            val config = configuration ?: GamebaseWebViewConfiguration.newBuilder().build()
            val report = GamebaseCore.getInstance().internalReport
            // If a screen is already shown, reports that a new page opens over it, from the old
            // URL to the new one.
            shown?.get()?.let { report?.reportOpenedNewBrowser(it.page?.url, url, config) }
            report?.reportWebViewOpen(url, config, null)
            // Must be set before startActivity, because the new activity's onCreate reads it.
            current = Page(url, config, onClose, schemes ?: emptyList(), onEvent)
            activity.startActivity(Intent(activity, GamebaseWebViewActivity::class.java))
        }

        internal fun close(activity: Activity) {
            // finish() must run on the UI thread; if no screen is shown, this does nothing.
            activity.runOnUiThread { shown?.get()?.finish() }
        }
    }
}
