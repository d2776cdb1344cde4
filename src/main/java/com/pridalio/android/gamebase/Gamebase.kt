package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil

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

    /** The SDK's web view screen. */
    object WebView {
    }
}
