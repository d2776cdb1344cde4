package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/** A store's answer to a purchase: its result code (0 = paid), message, cause and receipt. */
class PurchasableResult(val code: Int, val message: String?, val cause: Throwable?, val receipt: PurchasableReceipt?) {
    val isSuccess: Boolean get() = code == 0
}
