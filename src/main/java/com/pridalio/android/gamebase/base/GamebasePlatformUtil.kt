package com.pridalio.android.gamebase.base

import java.util.Locale

/** Facts about the device the SDK runs on. */
object GamebasePlatformUtil {
    /** The device's language code (ISO 639, e.g. "en"). */
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}
