/*
 * Stand-in for the billing SDK (not to be had): its product, purchase, subscription status and
 * result types, with the members the SDK's converter reads.
 */
package com.pridalio.android.toastgb.iap

import android.content.Intent
import com.google.gson.Gson

class ToastGbIapProduct(
    val productSeq: String, val price: Float, val currency: String, val productName: String,
    val productId: String, val productType: String, val isActive: Boolean,
    val localizedPrice: String, val localizedTitle: String, val localizedDescription: String
)

class ToastGbIapPurchase(
    val productSequence: String, val productId: String, val gamebasePayload: String?,
    val price: Float, val priceCurrencyCode: String, val paymentSequence: String, val accessToken: String,
    val productType: String, val paymentId: String, val originalPaymentId: String,
    val developerPayload: String?, val purchaseTime: Long, val expiryTime: Long, val userId: String?,
    val purchaseType: String
) {
    companion object {
        /** The purchase a "com.pridalio.android.toastgb.iap.PURCHASE" broadcast carries as JSON in "purchase". */
        @JvmStatic
        fun fromIntent(intent: Intent?): ToastGbIapPurchase? =
            intent?.getStringExtra("purchase")?.let { Gson().fromJson(it, ToastGbIapPurchase::class.java) }
    }
}

class ToastGbIapSubscriptionStatus(purchase: ToastGbIapPurchase, val statusCode: Int, val statusDescription: String) {
    val storeCode = "GG"
    val paymentId = purchase.paymentId
    val originalPaymentId = purchase.originalPaymentId
    val paymentSequence = purchase.paymentSequence
    val productId = purchase.productId
    val productSeq = purchase.productSequence
    val productType = purchase.productType
    val userId = purchase.userId
    val price = purchase.price
    val priceCurrencyCode = purchase.priceCurrencyCode
    val accessToken = purchase.accessToken
    val purchaseType = purchase.purchaseType
    val purchaseTime = purchase.purchaseTime
    val expiryTime = purchase.expiryTime
    val developerPayload = purchase.developerPayload
    val gamebasePayload = purchase.gamebasePayload
}

open class ToastGbIapResult(val code: Int, val message: String?, val cause: Throwable?) {
    val isSuccess: Boolean get() = code == ToastGbIap.SUCCESS
}

class ToastGbIapPurchaseResult(code: Int, message: String?, cause: Throwable?, val purchase: ToastGbIapPurchase?) :
    ToastGbIapResult(code, message, cause)
