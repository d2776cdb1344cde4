package com.pridalio.android.gamebase.purchasereport.listeners

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.NotConsumedReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/** Told of the result of each query of the purchases not consumed yet. */
interface ItemListOfNotConsumedListener {
    fun onItemListOfNotConsumed(
        iapAppKey: String, receipt: NotConsumedReceipt?,
        receipts: List<PurchasableReceipt>?, gbException: GamebaseException?
    )
}
