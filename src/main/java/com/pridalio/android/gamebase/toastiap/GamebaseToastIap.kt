package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseErrorUtil
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.network.RequestInfo
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.result.Outcome
import com.pridalio.android.gamebase.request.purchase.GamebaseProductRequest
import com.pridalio.android.gamebase.request.purchase.GamebaseProductsRequest
import com.pridalio.android.gamebase.request.purchase.MarketItemProductsRequest
import com.pridalio.android.gamebase.websocket.ProtocolResponse
import com.pridalio.android.gamebase.websocket.ResponseCallback
import kotlin.coroutines.Continuation

/**
 * The nested callbacks always resume their continuation with Result.success, even on failure.
 * Errors travel inside the returned Pair or Outcome, so the awaiting coroutine never throws and
 * callers must check the error side. Each callback resumes on every path and must be invoked at
 * most once, since a continuation can be resumed only once.
 */
class GamebaseToastIap {

    /**
     * ONLY_VALID keeps only the valid products. ALL appends the invalid ones after them.
     */
    private enum class RequestItemType {
        ONLY_VALID,
        ALL
    }

    // Callbacks for Gamebase server product requests, resuming the waiting coroutine

    private class GamebaseProductsCallback(
        private val requestItemType: RequestItemType,
        private val continuation: Continuation<Pair<List<GamebaseProduct>?, GamebaseException?>>,
        private val errorSource: GamebaseProductsRequest
    ) : ResponseCallback {

        override fun onResponse(
            requestInfo: RequestInfo,
            responseMessage: ProtocolResponse?,
            exception: GamebaseException?
        ) {
            Logger.v(
                "GamebaseToastIap", "getGamebaseProducts($requestItemType) : $responseMessage"
            )

            // The transport exception is checked first, so a failed call is reported with its own
            // exception rather than as a missing or unsuccessful response.
            if (GamebaseErrorUtil.isError(exception)) {
                continuation.resumeWith(Result.success((null to exception)))
                return
            }

            // A null response with no error still counts as a failure, so the caller never
            // receives a success with nothing behind it.
            if (responseMessage == null) {
                continuation.resumeWith(
                    Result.success(
                        null to internalErrorException()
                    )
                )
                return
            }

            // A response that arrived but reports failure is turned into an exception carrying
            // this request's API id.
            if (!responseMessage.isSuccess()) {
                continuation.resumeWith(
                    Result.success(
                        null to responseMessage.toGamebaseException(
                            "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
                            errorSource.getApiId()
                        )
                    )
                )
                return
            }

            // If parsing yields null, the result is an empty list rather than an error.
            val gamebaseProductListResponse = GamebaseProductListResponse.fromJson(responseMessage.toString())
            val list = when (requestItemType) {
                RequestItemType.ONLY_VALID -> {
                    gamebaseProductListResponse?.products ?: emptyList()
                }

                RequestItemType.ALL -> {
                    val gamebaseProducts = gamebaseProductListResponse?.products ?: emptyList()
                    val invalidProducts = gamebaseProductListResponse?.invalidProducts ?: emptyList()
                    // Valid products come first, then invalid ones. Duplicates are not removed, so
                    // 2 valid and 1 invalid give 3 entries.
                    gamebaseProducts + invalidProducts
                }
            }

            // Here exception is not an error by isError, so callers receive the list with it
            // unchanged.
            continuation.resumeWith(Result.success((list to exception)))
        }
    }

    private class GamebaseProductCallback(
        private val productId: String,
        private val continuation: Continuation<Outcome<GamebaseException, GamebaseProduct?>>,
        private val errorSource: GamebaseProductRequest
    ) : ResponseCallback {
        override fun onResponse(
            requestInfo: RequestInfo,
            responseMessage: ProtocolResponse?,
            exception: GamebaseException?
        ) {
            Logger.v(
                "GamebaseToastIap", "getProductWithGamebaseProductIdRequest($productId)" + " : $responseMessage"
            )

            if (GamebaseErrorUtil.isError(exception)) {
                continuation.resumeWith(Result.success(Outcome.failure(exception)))
                return
            }

            if (responseMessage == null) {
                continuation.resumeWith(Result.success(Outcome.failure(internalErrorException())))
                return
            }

            if (!responseMessage.isSuccess()) {
                continuation.resumeWith(
                    Result.success(
                        Outcome.failure(
                            responseMessage.toGamebaseException(
                                "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
                                errorSource.getApiId()
                            )
                        )
                    )
                )
                return
            }

            // A null parse result or missing product becomes a success holding null, not a
            // failure.
            val response = GamebaseProductResponse.fromJson(responseMessage.toString())
            continuation.resumeWith(Result.success(Outcome.success(response?.product)))
        }
    }

    private class MarketItemProductsCallback(
        private val marketItemId: String,
        private val continuation: Continuation<Outcome<GamebaseException, List<GamebaseProduct>?>>,
        private val errorSource: MarketItemProductsRequest
    ) : ResponseCallback {
        override fun onResponse(
            requestInfo: RequestInfo,
            responseMessage: ProtocolResponse?,
            exception: GamebaseException?
        ) {
            Logger.v(
                "GamebaseToastIap", "getProductsWithMarketItemIdRequest($marketItemId)" + " : $responseMessage"
            )

            if (GamebaseErrorUtil.isError(exception)) {
                continuation.resumeWith(Result.success(Outcome.failure(exception)))
                return
            }

            if (responseMessage == null) {
                continuation.resumeWith(Result.success(Outcome.failure(internalErrorException())))
                return
            }

            if (!responseMessage.isSuccess()) {
                continuation.resumeWith(
                    Result.success(
                        Outcome.failure(
                            responseMessage.toGamebaseException(
                                "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
                                errorSource.getApiId()
                            )
                        )
                    )
                )
                return
            }

            val response = GamebaseProductListResponse.fromJson(responseMessage.toString())
            // Success may carry a null list if parsing fails or the response has no products, and
            // callers must handle that.
            continuation.resumeWith(Result.success(Outcome.success(response?.products)))
        }
    }

    // Callbacks that hand IAP results to the waiting coroutine

    private class ProductDetailsCallback(private val requestType: RequestItemType, private val continuation: Continuation<Pair<List<PurchasableItem>?, GamebaseException?>>) : Function3<List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?, Unit> {
        override fun invoke(purchasableItems: List<PurchasableItem>?,
                            invalidPurchasableItems: List<PurchasableItem>?,
                            exception: GamebaseException?
        ) {
            // Null inputs become empty lists. With ALL, 3 valid and 2 invalid items give 5, in
            // that order.
            val resultItems = when (requestType) {
                RequestItemType.ONLY_VALID -> purchasableItems.orEmpty()
                RequestItemType.ALL -> purchasableItems.orEmpty() + invalidPurchasableItems.orEmpty()
            }

            // The list is always non-null and is passed together with the exception, so callers
            // may receive both items and an error.
            continuation.resumeWith(
                Result.success(resultItems.toList() to exception)
            )
        }
    }

    private class NotConsumedReceiptsCallback(private val continuation: Continuation<Pair<List<PurchasableReceipt>?, GamebaseException?>>): Function2<List<PurchasableReceipt>?, GamebaseException?, Unit> {
        override fun invoke(purchasableReceipts: List<PurchasableReceipt>?, exception: GamebaseException?) {
            // Both values are forwarded exactly as received, including both being null.
            continuation.resumeWith(Result.success(purchasableReceipts to exception))
        }

    }

    private class ActivatedPurchasesCallback(private val continuation: Continuation<Pair<List<PurchasableReceipt>?, GamebaseException?>>): Function2<List<PurchasableReceipt>?, GamebaseException?, Unit> {
        override fun invoke(purchasableReceipts: List<PurchasableReceipt>?, exception: GamebaseException?) {
            continuation.resumeWith(Result.success(purchasableReceipts to exception))
        }
    }

    private class SubscriptionStatusesCallback(private val continuation: Continuation<Pair<List<PurchasableSubscriptionStatus>?, GamebaseException?>>): Function2<List<PurchasableSubscriptionStatus>?, GamebaseException?, Unit> {
        override fun invoke(subscriptionStatuses: List<PurchasableSubscriptionStatus>?, exception: GamebaseException?) {
            continuation.resumeWith(Result.success(subscriptionStatuses to exception))
        }

    }

    private class PurchaseCallback(private val continuation: Continuation<Pair<PurchasableReceipt?, GamebaseException?>>): Function2<PurchasableReceipt?, GamebaseException?, Unit> {
        override fun invoke(purchasableReceipt: PurchasableReceipt?, exception: GamebaseException?) {
            continuation.resumeWith(Result.success(purchasableReceipt to exception))
        }
    }
}
