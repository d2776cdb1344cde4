package com.pridalio.android.example

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.webview.GamebaseWebViewActivity
import com.pridalio.android.logger.LoggerManager
import com.pridalio.android.stubs.server.GamebaseServerStub
import com.pridalio.android.stubs.server.LogCollectorStub
import com.pridalio.android.stubs.server.STUB_APP_ID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Runs GameActivity under Robolectric against the stand-ins of stubs/server, with the settings
 * pointed at them, and prints what each step returned. The player's part on the two web screens
 * (Apple ID sign-in and the terms page) is played here by handing their redirects to the screens,
 * as the pages would. Run it with the README's example command; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {
    private val answers = LinkedBlockingQueue<String>()
    private val step: (String) -> Unit = { answers.add(it) }

    private fun print(name: String) = println("$name -> ${answers.poll(10, TimeUnit.SECONDS)}")

    private fun webViewOf(activity: android.app.Activity) =
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

    @Suppress("DEPRECATION")
    private fun redirect(webView: WebView, url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)

    @Test
    fun run() {
        val server = GamebaseServerStub().start()
        val collector = LogCollectorStub().start()
        RuntimeEnvironment.getApplication().applicationInfo.metaData = Bundle().apply {
            putString(GamebaseCore.SETTING_SERVER_URL, server.url)
            putString(LoggerManager.COLLECTOR_URL_KEY, collector.url)
        }
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()

        game.startGamebase(STUB_APP_ID, step)
        print("initialize")

        game.login(step)
        val signIn = Robolectric.buildActivity(AppleIdWebLoginActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        redirect(webViewOf(signIn), "gamebase://auth/appleid?id_token=example-player")
        print("login")

        game.sendGameData(12)
        Thread.sleep(500)
        println("setGameUserData -> the server keeps ${server.state["analytics.gameUserData"]}")

        game.showTerms(step)
        val terms = Robolectric.buildActivity(GamebaseWebViewActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        redirect(terms.webView, "gamebase://termsclose?agreepush=true&showtermsflag=false&termsseq=1&termsversion=1.0.0" +
            "&queryterms=%7B%22contents%22%3A%5B%7B%22termsContentSeq%22%3A10%2C%22agreed%22%3Atrue%7D%5D%7D")
        print("showTermsView")

        game.logout(step)
        print("logout")

        server.shutdown()
        collector.shutdown()
    }
}
