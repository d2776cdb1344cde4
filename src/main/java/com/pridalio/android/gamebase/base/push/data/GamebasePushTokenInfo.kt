package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

/** The registered push token of the device with what the user agreed to. */
class GamebasePushTokenInfo(
    val pushType: String?,
    val token: String?,
    val userId: String?,
    val deviceCountryCode: String?,
    val timezone: String?,
    val registeredDateTime: String?,
    val languageCode: String?,
    val agreement: GamebasePushAgreement?
) : ValueObject()
