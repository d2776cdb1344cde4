package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent

/**
 * The game's entry to the SDK. Each entry hands on to GamebaseCore or to the module behind it.
 */
object Gamebase {
    private const val SDK_VERSION = "2.42.1"

    @JvmStatic
    fun getSDKVersion(): String = SDK_VERSION

    @JvmStatic
    fun isSuccess(exception: GamebaseException?): Boolean = GamebaseExceptionUtil.isSuccess(exception)

    /** The logged-in user's id, or null when nobody is logged in. */
    @JvmStatic
    fun getUserID(): String? = GamebaseCore.getInstance().userId

    /** The provider of the last login, kept across logouts. */
    @JvmStatic
    fun getLastLoggedInProvider(): String? = GamebaseCore.getInstance().lastLoggedInProvider

    /** The language code the SDK shows its texts in. */
    @JvmStatic
    fun getDisplayLanguageCode(): String = GamebaseCore.getInstance().displayLanguageCode

    /** Starts the SDK; [callback] gets the launching info, or the error of a failed launching. */
    @JvmStatic
    fun initialize(activity: Activity, configuration: GamebaseConfiguration, callback: GamebaseDataCallback<LaunchingInfo>?) =
        GamebaseCore.getInstance().initialize(activity, configuration, callback)

    @JvmStatic
    fun login(activity: Activity, providerName: String, callback: GamebaseDataCallback<AuthToken>?) =
        GamebaseCore.getInstance().login(activity, providerName, callback)

    @JvmStatic
    fun logout(activity: Activity?, callback: GamebaseCallback?) = GamebaseCore.getInstance().logout(activity, callback)

    @JvmStatic
    fun withdraw(activity: Activity, callback: GamebaseCallback?) = GamebaseCore.getInstance().withdraw(activity, callback)

    @JvmStatic
    fun registerPush(activity: Activity, configuration: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, callback: GamebaseCallback?) =
        GamebaseCore.getInstance().registerPush(activity, configuration, notificationOptions, callback)

    /** A module's entry before initialize fails with NOT_INITIALIZED. */
    private inline fun <T> module(module: T?, fail: (GamebaseException) -> Unit, block: (T) -> Unit) {
        if (module == null) fail(GamebaseError.newError("com.pridalio.android.gamebase.Gamebase", GamebaseError.NOT_INITIALIZED)) else block(module)
    }

    object TemporaryWithdrawal {
        @JvmStatic
        fun requestWithdrawal(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) =
            GamebaseCore.getInstance().requestTemporaryWithdrawal(callback)

        @JvmStatic
        fun cancelWithdrawal(callback: GamebaseCallback?) = GamebaseCore.getInstance().cancelTemporaryWithdrawal(callback)
    }

    object Terms {
        @JvmStatic
        fun showTermsView(activity: Activity, configuration: GamebaseTermsConfiguration?, callback: GamebaseDataCallback<GamebaseDataContainer>?) =
            module(GamebaseCore.getInstance().terms, { callback?.onCallback(null, it) }) { it.showTermsView(activity, configuration, callback) }

        @JvmStatic
        fun queryTerms(callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) =
            module(GamebaseCore.getInstance().terms, { callback?.onCallback(null, it) }) { it.queryTerms(callback) }

        @JvmStatic
        fun updateTerms(termsSeq: Int, termsVersion: String, contents: List<GamebaseTermsContent>, callback: GamebaseCallback?) =
            module(GamebaseCore.getInstance().terms, { callback?.onCallback(it) }) { it.updateTerms(termsSeq, termsVersion, contents, callback) }
    }

    /** Game data for analytics; results go to the analytics listeners (the internal report). */
    object Analytics {
        @JvmStatic
        fun setGameUserData(gameUserData: GameUserData) =
            module(GamebaseCore.getInstance().analytics, {}) { it.setGameUserData(gameUserData) }

        @JvmStatic
        fun setLevelUpData(levelUpData: LevelUpData) =
            module(GamebaseCore.getInstance().analytics, {}) { it.setLevelUpData(levelUpData) }
    }

    /** The SDK's web view screen. */
    object WebView {
        /**
         * Opens the web view screen on [url]. A URL that starts with one of [schemes] goes to
         * [onEvent] instead of loading; [onClose] is told when the screen closes.
         */
        @JvmStatic
        @JvmOverloads
        fun showWebView(
            activity: android.app.Activity,
            url: String,
            configuration: GamebaseWebViewConfiguration? = null,
            onClose: GamebaseCallback? = null,
            schemes: List<String>? = null,
            onEvent: GamebaseDataCallback<String>? = null
        ) = com.pridalio.android.gamebase.webview.GamebaseWebViewActivity.open(
            activity, url, configuration, onClose, schemes, onEvent
        )

        /** Closes the web view screen that is open. */
        @JvmStatic
        fun closeWebView(activity: android.app.Activity) =
            com.pridalio.android.gamebase.webview.GamebaseWebViewActivity.close(activity)
    }
}
