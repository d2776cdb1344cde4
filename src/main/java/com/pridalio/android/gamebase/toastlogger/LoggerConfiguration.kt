package com.pridalio.android.gamebase.toastlogger

import com.pridalio.android.gamebase.base.ValueObject

/** The app's logger settings that a game hands to GamebaseToastLogger.initialize. */
class LoggerConfiguration @JvmOverloads constructor(
    val appKey: String,
    val enableCrashReporter: Boolean = true,
    val zoneType: String = "real"
) : ValueObject()
