package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject

/** The push settings: the push app key, the zone type ("alpha", "beta", "real") and the push type ("FCM"). */
class GamebaseToastPushInitSettings(
    val appKey: String,
    val zoneType: String?,
    val pushType: String
) : ValueObject()
