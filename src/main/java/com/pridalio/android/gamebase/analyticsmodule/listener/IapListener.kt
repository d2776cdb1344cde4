/*
 * Receives the start of a purchase: the IAP app key, store, item, product, payload, receipt, the
 * user's level, or the error.
 */
package com.pridalio.android.gamebase.analyticsmodule.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface IapListener : Listener {
    fun onPurchaseStarted(
        iapAppKey: String, storeCode: String, itemSeq: Long?, productId: String?, payload: String?,
        receipt: PurchasableReceipt?, userLevel: Int?, error: GamebaseException?
    )
}
