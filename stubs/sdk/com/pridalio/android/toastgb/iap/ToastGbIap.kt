/*
 * Stand-in for the billing SDK (not to be had): a small catalogue of store products and the
 * purchases made in this process. A purchase answers unpaid unless code among the tests sets
 * [ToastGbIap.pay]; main code never sets it.
 */
package com.pridalio.android.toastgb.iap

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

object ToastGbIap {
    const val SUCCESS = 0
    const val PRODUCT_NOT_FOUND = 2
    const val UNPAID = 3

    /** Tests only: decides whether a purchase of the product is paid. Null: nothing is paid. */
    @Volatile
    var pay: ((ToastGbIapProduct) -> Boolean)? = null

    private val catalogue = listOf(
        ToastGbIapProduct("1001", 1.99f, "USD", "Gem pack", "gem_pack", "CONSUMABLE", true, "$1.99", "Gems", "100 gems"),
        ToastGbIapProduct("1002", 4.99f, "USD", "Monthly pass", "month_pass", "AUTO_RENEWABLE", true, "$4.99", "Pass", "30 days"),
        ToastGbIapProduct("1003", 0.99f, "USD", "Old pack", "old_pack", "CONSUMABLE", false, "$0.99", "Old", "withdrawn")
    )
    private val purchases = CopyOnWriteArrayList<ToastGbIapPurchase>()
    private val ok = ToastGbIapResult(SUCCESS, "SUCCESS", null)

    /** The active products, then the inactive ones (invalid in the store). */
    fun queryProductDetails(callback: (ToastGbIapResult, List<ToastGbIapProduct>, List<ToastGbIapProduct>) -> Unit) {
        val (valid, invalid) = catalogue.partition { it.isActive }
        callback(ok, valid, invalid)
    }

    fun purchase(
        productId: String, userId: String?, developerPayload: String?, gamebasePayload: String?,
        callback: (ToastGbIapPurchaseResult) -> Unit
    ) {
        val product = catalogue.find { it.productId == productId && it.isActive }
            ?: return callback(ToastGbIapPurchaseResult(PRODUCT_NOT_FOUND, "no product $productId", null, null))
        if (pay?.invoke(product) != true) {
            return callback(ToastGbIapPurchaseResult(UNPAID, "not paid", null, null))
        }
        val now = System.currentTimeMillis()
        val paymentId = UUID.randomUUID().toString()
        val expiry = if (product.productType == "AUTO_RENEWABLE") now + TimeUnit.DAYS.toMillis(30) else 0
        val purchase = ToastGbIapPurchase(
            product.productSeq, product.productId, gamebasePayload, product.price, product.currency,
            "${purchases.size + 1}", UUID.randomUUID().toString(), product.productType, paymentId, paymentId,
            developerPayload, now, expiry, userId, "PURCHASE"
        )
        purchases.add(purchase)
        callback(ToastGbIapPurchaseResult(SUCCESS, "SUCCESS", null, purchase))
    }

    /** Paid consumables. */
    fun queryNotConsumedPurchases(callback: (ToastGbIapResult, List<ToastGbIapPurchase>) -> Unit) {
        callback(ok, purchases.filter { it.productType == "CONSUMABLE" })
    }

    /** Paid subscriptions not expired yet. */
    fun queryActivatedPurchases(callback: (ToastGbIapResult, List<ToastGbIapPurchase>) -> Unit) {
        callback(ok, purchases.filter { it.expiryTime > System.currentTimeMillis() })
    }

    fun querySubscriptionsStatus(includeExpired: Boolean, callback: (ToastGbIapResult, List<ToastGbIapSubscriptionStatus>) -> Unit) {
        val now = System.currentTimeMillis()
        callback(ok, purchases.filter { it.productType == "AUTO_RENEWABLE" }
            .map { ToastGbIapSubscriptionStatus(it, if (it.expiryTime > now) 0 else 1, if (it.expiryTime > now) "ACTIVE" else "EXPIRED") }
            .filter { includeExpired || it.statusCode == 0 })
    }
}
