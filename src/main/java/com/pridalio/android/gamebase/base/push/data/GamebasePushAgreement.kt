/*
 * Holds the three push agreement flags, written as JSON through ValueObject.
 */
package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

class GamebasePushAgreement(
    val pushEnabled: Boolean,
    val adAgreement: Boolean,
    val adAgreementNight: Boolean
) : ValueObject()
