/*
 * A single callback that receives each purchase's outcome, with the app key, store code, item and
 * product ids, payload, receipt and exception.
 */
package com.pridalio.android.gamebase.purchaseevent.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/** Told of the result of each purchase. */
interface PurchaseResultListener {
    fun onPurchaseResult(
        iapAppKey: String, storeCode: String, itemSeq: Long?, gamebaseProductId: String?, payload: String?,
        purchasableReceipt: PurchasableReceipt?, gbException: GamebaseException?
    )
}
