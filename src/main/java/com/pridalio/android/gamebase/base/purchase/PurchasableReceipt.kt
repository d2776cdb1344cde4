package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/** The receipt of a paid purchase; paymentSeq is what completes it at the Gamebase server. */
class PurchasableReceipt : ValueObject() {
    var itemSeq: Long = -1
    var marketItemId: String? = null
    var gamebaseProductId: String? = null
    var price: Float = 0f
    var currency: String? = null
    var paymentSeq: String = ""
    var purchaseToken: String? = null
    var productType: String? = null
    var paymentId: String? = null
    var originalPaymentId: String? = null
    var payload: String? = null
    var purchaseTime: Long = 0
    var expiryTime: Long = 0
    var userId: String? = null
    var purchaseType: String? = null
}
