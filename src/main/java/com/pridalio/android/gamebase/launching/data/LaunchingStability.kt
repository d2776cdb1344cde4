package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.ValueObject

/** The internal report's setting: the logger app key and what to log. */
class LaunchingStability(
    val appKey: String,
    val appKeyVersion: Long = 0,
    val isUseFlag: Boolean = false,
    val isUseFlagSpecificUser: Boolean = false,
    val logLevel: String = "ERROR"
) : ValueObject()
