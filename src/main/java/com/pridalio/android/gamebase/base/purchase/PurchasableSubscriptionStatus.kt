/*
 * Holds one store subscription's state as plain mutable fields, filled by assignment and turned
 * into JSON through ValueObject, whose toString() also gives that JSON.
 */
package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/** The state of a subscription the store knows. */
class PurchasableSubscriptionStatus : ValueObject() {
    var storeCode: String? = null
    var paymentId: String? = null
    var originalPaymentId: String? = null
    var paymentSeq: String? = null
    var marketItemId: String? = null
    /**
     * Starts at -1, as in the receipt and item types, while the other numeric fields start at 0.
     */
    var itemSeq: Long = -1
    var productType: String? = null
    var userId: String? = null
    var price: Float = 0f
    var currency: String? = null
    var purchaseToken: String? = null
    var purchaseType: String? = null
    var purchaseTime: Long = 0
    var expiryTime: Long = 0
    var payload: String? = null
    var statusCode: Int = 0
    var statusDescription: String? = null
    var gamebaseProductId: String? = null
}
