/*
 * Converts purchase SDK objects (products, purchases, subscription statuses, purchase results and
 * errors) into Gamebase purchasable models. Each mapper creates a new model and copies fields
 * across one by one. Sequence strings go through toItemSeq, and the Gamebase product id is taken
 * from a JSON payload by extractGamebaseProductId. toPurchasableResult reuses the receipt mapper
 * for its optional purchase. toGamebaseException turns the SDK result code into a Gamebase error
 * code and keeps the SDK details as the source exception.
 */
package com.pridalio.android.gamebase.purchase.toastiap.converter

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.data.PurchasableResult
import com.pridalio.android.toastgb.iap.ToastGbIapProduct
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapResult
import com.pridalio.android.toastgb.iap.ToastGbIapSubscriptionStatus

import org.json.JSONObject

/**
 * Returns null when the string is null or empty, when it is not a JSON object, when the key is
 * absent, or when reading the value throws. Text that is not JSON falls back to an empty object,
 * so it ends at the has() check. For example, {"gamebaseProductId":"p1"} gives p1.
 */
fun String?.extractGamebaseProductId(): String? {
    if (isNullOrEmpty()) return null

    val jsonObject = try {
        JSONObject(this)
    } catch (ignored: Exception) {
        JSONObject()
    }

    return if (!jsonObject.has("gamebaseProductId")) null else try {
        jsonObject.getString("gamebaseProductId")
    } catch (ignored: Exception) {
        null
    }
}

// Sequence strings that are not numbers map to -1.
fun String.toItemSeq(): Long {
    // For example, "42" gives 42, while "", "4a" or a number beyond the Long range all fail
    // toLongOrNull and give -1.
    return toLongOrNull() ?: -1
}

fun ToastGbIapProduct.toPurchasableItem(): PurchasableItem {
    return PurchasableItem().also {
        it.itemSeq = productSeq.toItemSeq()
        it.price = price
        it.currency = currency
        it.itemName = productName
        it.marketItemId = productId
        it.productType = productType
        it.isActive = isActive
        it.localizedPrice = localizedPrice
        it.localizedTitle = localizedTitle
        it.localizedDescription = localizedDescription
    }
}

fun ToastGbIapPurchase.toPurchasableReceipt(): PurchasableReceipt {
    return PurchasableReceipt().also {
        it.itemSeq = productSequence.toItemSeq()
        it.marketItemId = productId
        // The Gamebase product id comes from the gamebase payload JSON, not from productId, so it
        // is null whenever that payload has no such key.
        it.gamebaseProductId = gamebasePayload.extractGamebaseProductId()
        it.price = price
        it.currency = priceCurrencyCode
        it.paymentSeq = paymentSequence
        // The SDK's access token is stored in the receipt as the purchase token.
        it.purchaseToken = accessToken
        it.productType = productType
        it.paymentId = paymentId
        it.originalPaymentId = originalPaymentId
        it.payload = developerPayload
        it.purchaseTime = purchaseTime
        it.expiryTime = expiryTime
        it.userId = userId
        it.purchaseType = purchaseType
    }
}

fun ToastGbIapSubscriptionStatus.toPurchasableSubscriptionStatus(): PurchasableSubscriptionStatus {
    return PurchasableSubscriptionStatus().also {
        it.storeCode = storeCode
        it.paymentId = paymentId
        it.originalPaymentId = originalPaymentId
        it.paymentSeq = paymentSequence
        it.marketItemId = productId
        it.itemSeq = productSeq.toItemSeq()
        it.productType = productType
        it.userId = userId
        it.price = price
        it.currency = priceCurrencyCode
        it.purchaseToken = accessToken
        it.purchaseType = purchaseType
        it.purchaseTime = purchaseTime
        it.expiryTime = expiryTime
        it.payload = developerPayload
        it.statusCode = statusCode
        it.statusDescription = statusDescription
        it.gamebaseProductId = gamebasePayload.extractGamebaseProductId()
    }
}

fun ToastGbIapPurchaseResult.toPurchasableResult(): PurchasableResult {
    // Code, message and cause are copied as they are. A null purchase gives a null receipt instead
    // of an error.
    return PurchasableResult(code, message, cause, purchase?.toPurchasableReceipt())
}

fun ToastGbIapResult.toGamebaseException(domain: String): GamebaseException {
    // SDK code 1 maps to 4002 and 106 maps to 4007. Any other code, for example 2, becomes
    // PURCHASE_EXTERNAL_LIBRARY_ERROR.
    val errorCode = when (code) {
        1 -> 4002
        106 -> 4007
        else -> GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR
    }
    // The original SDK code, message and cause are kept in a source exception under the domain
    // ToastGbIap. That exception is passed to newError along with the caller's domain and the
    // mapped code.
    val source = GamebaseException("ToastGbIap", code, message, cause)
    return GamebaseError.newError(domain, errorCode, source)
}
