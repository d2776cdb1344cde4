package com.pridalio.android.gamebase.purchaseevent.listener

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/** Told of a purchase receipt that arrived outside a purchase call (the purchase broadcast). */
interface PurchaseReceiptListener {
    fun onPurchaseReceipt(storeCode: String, purchasableReceipt: PurchasableReceipt)
}
