/*
 * Receives purchase broadcasts from the Android system and forwards them to GamebaseToastIap after
 * logging a verbose trace line. The context and intent may both be null, and they are passed on
 * unchanged without any checks.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap

@Keep
class GamebasePurchaseBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.v(TAG, "GamebasePurchaseBroadcastReceiver.onReceive()")
        GamebaseToastIap.onPurchaseBroadcastReceived(context, intent)
    }

    companion object {
        private val TAG = GamebasePurchaseBroadcastReceiver::class.java.simpleName
    }
}
