/*
 * Receives a completed payment: the user's level and payment sequence, or the error.
 */
package com.pridalio.android.gamebase.analyticsmodule.listener

import com.pridalio.android.gamebase.base.GamebaseException

interface PaymentListener : Listener {
    fun onPaymentComplete(userLevel: Int?, paymentSeq: String?, error: GamebaseException?)
}
