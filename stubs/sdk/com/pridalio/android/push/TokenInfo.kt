/* Stand-in for the push SDK: a registered device token with its agreement, as ToastPush keeps it. */
package com.pridalio.android.push

import java.util.Date

class TokenInfo(
    val pushType: String,
    val token: String,
    val userId: String?,
    val country: String,
    val timeZone: String,
    val activatedDateTime: Date,
    val language: String?,
    val agreement: ToastPushAgreement
)
