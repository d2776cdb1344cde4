package com.pridalio.android.gamebase.auth.appleid.activity

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pridalio.android.gamebase.auth.WebLoginAuthAdapter
import com.pridalio.android.gamebase.base.GamebaseError

private const val DOMAIN = "com.pridalio.android.gamebase.auth.appleid.AppleIdWebLoginActivity"

/**
 * Shows the Apple ID login page. When the page redirects to the adapter's redirect address, the
 * redirect's query parameters go back as the credential and the screen finishes; a screen closed
 * before that ends the login as canceled.
 */
class AppleIdWebLoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val redirectUri = intent.getStringExtra(WebLoginAuthAdapter.EXTRA_REDIRECT_URI).orEmpty()
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Suppress("OVERRIDE_DEPRECATION") // the request form calls this one on newer platforms
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (redirectUri.isEmpty() || !url.startsWith(redirectUri)) return false
                val uri = Uri.parse(url)
                WebLoginAuthAdapter.onWebLoginResult(uri.queryParameterNames.associateWith { uri.getQueryParameter(it) }, null)
                finish()
                return true
            }
        }
        setContentView(webView)
        intent.getStringExtra(WebLoginAuthAdapter.EXTRA_LOGIN_URL)?.let { webView.loadUrl(it) }
    }

    override fun onDestroy() {
        WebLoginAuthAdapter.onWebLoginResult(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_USER_CANCELED))
        super.onDestroy()
    }
}
