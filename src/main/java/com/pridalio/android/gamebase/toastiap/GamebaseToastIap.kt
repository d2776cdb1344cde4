/*
 * Connects two sources to one callback API: product lookups on the Gamebase server over the web
 * socket, and store queries and purchases through the ToastGbIap SDK. Each public request goes
 * through runRequest, which launches a coroutine. Inside it, suspendCoroutine waits until one of
 * the private callback classes resumes it with a (data, exception) pair. The coroutine then
 * notifies the matching listeners and finally the caller's callback. Listeners live in a shared
 * copy-on-write set. Building an instance makes it the companion's current instance, so purchase
 * broadcasts reach only the listeners of the most recently built object.
 */
package com.pridalio.android.gamebase.toastiap

import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.coroutine.GamebaseCoroutines
import com.pridalio.android.gamebase.base.coroutine.launchWithName
import com.pridalio.android.gamebase.base.websocket.RequestInfo
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.result.Outcome
import com.pridalio.android.gamebase.purchase.toastiap.converter.toGamebaseException
import com.pridalio.android.gamebase.purchase.toastiap.converter.toPurchasableItem
import com.pridalio.android.gamebase.purchase.toastiap.converter.toPurchasableReceipt
import com.pridalio.android.gamebase.purchase.toastiap.converter.toPurchasableResult
import com.pridalio.android.gamebase.purchase.toastiap.converter.toPurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchaseevent.listener.PurchaseReceiptListener
import com.pridalio.android.gamebase.purchaseevent.listener.PurchaseResultListener
import com.pridalio.android.gamebase.purchasereport.listeners.ItemListOfNotConsumedListener
import com.pridalio.android.gamebase.report.listeners.ItemListPurchasableListener
import com.pridalio.android.gamebase.request.purchase.GamebaseProductRequest
import com.pridalio.android.gamebase.request.purchase.GamebaseProductsRequest
import com.pridalio.android.gamebase.request.purchase.MarketItemProductsRequest
import com.pridalio.android.gamebase.protocol.WebSocketCallback
import com.pridalio.android.gamebase.protocol.WebSocketResponse
import com.pridalio.android.toastgb.iap.ToastGbIap
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapResult
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/**
 * Constructing this class has a side effect: init replaces the companion's current instance. A
 * second instance therefore takes over purchase broadcasts from the first one.
 */
class GamebaseToastIap(
    private val webSocket: GamebaseWebSocket,
    private val configuration: GamebaseConfiguration,
    private val iapAppKey: String
) {

    /**
     * Selects which lists reach the caller. ONLY_VALID keeps valid entries only, while ALL appends
     * the invalid entries after the valid ones.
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
    ) : WebSocketCallback {

        /**
         * Each branch resumes the continuation once and then returns. Resuming a suspendCoroutine
         * continuation a second time throws, so the early returns matter.
         */
        override fun onResponse(
            requestInfo: RequestInfo,
            responseMessage: WebSocketResponse?,
            exception: GamebaseException?
        ) {
            Logger.v(
                "GamebaseToastIap", "getGamebaseProducts($requestItemType) : $responseMessage"
            )

            // A transport-level failure goes straight to the caller as (null, exception), without
            // looking at the message.
            if (!GamebaseExceptionUtil.isSuccess(exception)) {
                continuation.resumeWith(Result.success((null to exception)))
                return
            }

            // A missing message with no transport error is reported as a server unknown error with
            // the text "no response".
            if (responseMessage == null) {
                continuation.resumeWith(
                    Result.success(
                        null to internalErrorException()
                    )
                )
                return
            }

            // The server answered with a failure code, which is converted into an exception tagged
            // with this request's API id.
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

            // If parsing yields null, both branches fall back to empty lists, so success never
            // returns a null list. For example, with ALL, products [a, b] and invalidProducts [c]
            // give [a, b, c].
            val gamebaseProductListResponse = GamebaseProductListResponse.fromJson(responseMessage.toString())
            val list = when (requestItemType) {
                RequestItemType.ONLY_VALID -> {
                    gamebaseProductListResponse?.products ?: emptyList()
                }

                RequestItemType.ALL -> {
                    val gamebaseProducts = gamebaseProductListResponse?.products ?: emptyList()
                    val invalidProducts = gamebaseProductListResponse?.invalidProducts ?: emptyList()
                    gamebaseProducts + invalidProducts
                }
            }

            // Here exception is not an error by isSuccess, so callers receive the list with it
            // unchanged.
            continuation.resumeWith(Result.success((list to exception)))
        }
    }

    /**
     * Follows the same three failure checks as the list callback, but wraps the result in Outcome
     * instead of a pair.
     */
    private class GamebaseProductCallback(
        private val productId: String,
        private val continuation: Continuation<Outcome<GamebaseException, GamebaseProduct?>>,
        private val errorSource: GamebaseProductRequest
    ) : WebSocketCallback {
        override fun onResponse(
            requestInfo: RequestInfo,
            responseMessage: WebSocketResponse?,
            exception: GamebaseException?
        ) {
            Logger.v(
                "GamebaseToastIap", "getProductWithGamebaseProductIdRequest($productId)" + " : $responseMessage"
            )

            if (!GamebaseExceptionUtil.isSuccess(exception)) {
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

            val response = GamebaseProductResponse.fromJson(responseMessage.toString())
            // A parse failure or an absent product gives Outcome.success(null), which toPair turns
            // into (null, null): no product and no error.
            continuation.resumeWith(Result.success(Outcome.success(response?.product)))
        }
    }

    /**
     * Unlike GamebaseProductsCallback, this one does not replace a null product list with an empty
     * one; a null products field passes through as a successful null.
     */
    private class MarketItemProductsCallback(
        private val marketItemId: String,
        private val continuation: Continuation<Outcome<GamebaseException, List<GamebaseProduct>?>>,
        private val errorSource: MarketItemProductsRequest
    ) : WebSocketCallback {
        override fun onResponse(
            requestInfo: RequestInfo,
            responseMessage: WebSocketResponse?,
            exception: GamebaseException?
        ) {
            Logger.v(
                "GamebaseToastIap", "getProductsWithMarketItemIdRequest($marketItemId)" + " : $responseMessage"
            )

            if (!GamebaseExceptionUtil.isSuccess(exception)) {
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
            continuation.resumeWith(Result.success(Outcome.success(response?.products)))
        }
    }

    // Callbacks that hand IAP results to the waiting coroutine

    private class ProductDetailsCallback(private val requestType: RequestItemType, private val continuation: Continuation<Pair<List<PurchasableItem>?, GamebaseException?>>) : Function3<List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?, Unit> {
        /**
         * On failure storeItems passes null for both lists, and orEmpty turns them into an empty
         * list. The caller therefore receives (emptyList, exception), not null data.
         */
        override fun invoke(purchasableItems: List<PurchasableItem>?,
                            invalidPurchasableItems: List<PurchasableItem>?,
                            exception: GamebaseException?
        ) {
            val resultItems = when (requestType) {
                RequestItemType.ONLY_VALID -> purchasableItems.orEmpty()
                RequestItemType.ALL -> purchasableItems.orEmpty() + invalidPurchasableItems.orEmpty()
            }

            continuation.resumeWith(
                Result.success(resultItems.toList() to exception)
            )
        }
    }

    /**
     * Forwards the converted receipts and exception unchanged. On failure toReceipts supplies
     * (null, exception).
     */
    private class NotConsumedReceiptsCallback(private val continuation: Continuation<Pair<List<PurchasableReceipt>?, GamebaseException?>>): Function2<List<PurchasableReceipt>?, GamebaseException?, Unit> {
        override fun invoke(purchasableReceipts: List<PurchasableReceipt>?, exception: GamebaseException?) {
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

    /**
     * Resumes requestPurchase's purchase step with either a receipt or an exception, never both.
     */
    private class PurchaseCallback(private val continuation: Continuation<Pair<PurchasableReceipt?, GamebaseException?>>): Function2<PurchasableReceipt?, GamebaseException?, Unit> {
        override fun invoke(purchasableReceipt: PurchasableReceipt?, exception: GamebaseException?) {
            continuation.resumeWith(Result.success(purchasableReceipt to exception))
        }
    }

    /**
     * The copy-on-write set lets notifyListeners iterate while another thread adds a listener.
     * Adding an equal listener twice keeps one entry, so it is notified once.
     */
    private val listeners = CopyOnWriteArraySet<Any>()

    /**
     * Publishes this instance to the companion so onPurchaseBroadcastReceived can reach its
     * listeners.
     */
    init {
        current = this
    }

    /**
     * Adds a PurchaseResultListener, PurchaseReceiptListener, ItemListPurchasableListener or
     * ItemListOfNotConsumedListener; each hears the results of its kind.
     */
    fun addListener(listener: Any) {
        // Any object is accepted. One that implements none of the four listener types stays in the
        // set but is never called.
        listeners.add(listener)
    }

    /**
     * Selects listeners by type. An object implementing several listener interfaces is called once
     * for each kind of result it implements.
     */
    private inline fun <reified T> notifyListeners(block: (T) -> Unit) = listeners.filterIsInstance<T>().forEach(block)

    /**
     * The caller's callback runs inside the launched coroutine, after block and its listener
     * notifications have finished. A null callback drops the result, but listeners are still
     * notified.
     */
    private fun <T> runRequest(name: String, callback: GamebaseDataCallback<T>?, block: suspend () -> Pair<T?, GamebaseException?>) {
        GamebaseCoroutines.defaultScope.launchWithName("GamebaseToastIap.$name") {
            val (data, exception) = block()
            callback?.onCallback(data, exception)
        }
    }

    /**
     * A Success holding null becomes (null, null), so callers cannot tell an empty answer from a
     * missing one by the exception.
     */
    private fun <V> Outcome<GamebaseException, V>.toPair(): Pair<V?, GamebaseException?> = when (this) {
        is Outcome.Success -> value to null
        is Outcome.Failure -> null to error
    }

    // Gamebase server products

    fun requestGamebaseProducts(callback: GamebaseDataCallback<List<GamebaseProduct>>?) =
        runRequest("requestGamebaseProducts", callback) { gamebaseProducts(RequestItemType.ONLY_VALID) }

    /**
     * Same server request as requestGamebaseProducts; only the merge of invalid products differs.
     */
    fun requestAllGamebaseProducts(callback: GamebaseDataCallback<List<GamebaseProduct>>?) =
        runRequest("requestAllGamebaseProducts", callback) { gamebaseProducts(RequestItemType.ALL) }

    /**
     * The request object is also handed to the callback so that error conversion can read its API
     * id.
     */
    private suspend fun gamebaseProducts(type: RequestItemType): Pair<List<GamebaseProduct>?, GamebaseException?> {
        val request = GamebaseProductsRequest(configuration)
        return suspendCoroutine { webSocket.request(request, GamebaseProductsCallback(type, it, request)) }
    }

    fun requestGamebaseProduct(gamebaseProductId: String, callback: GamebaseDataCallback<GamebaseProduct>?) =
        runRequest("requestGamebaseProduct", callback) { gamebaseProduct(gamebaseProductId).toPair() }

    /**
     * Shared by requestGamebaseProduct and requestPurchase, which needs the product's marketItemId
     * and itemSeq.
     */
    private suspend fun gamebaseProduct(gamebaseProductId: String): Outcome<GamebaseException, GamebaseProduct?> {
        val request = GamebaseProductRequest(configuration, gamebaseProductId)
        return suspendCoroutine { webSocket.request(request, GamebaseProductCallback(gamebaseProductId, it, request)) }
    }

    fun requestProductsWithMarketItemId(marketItemId: String, callback: GamebaseDataCallback<List<GamebaseProduct>>?) =
        runRequest("requestProductsWithMarketItemId", callback) {
            // Written inline rather than as a helper, but it follows the same suspend-and-resume
            // pattern as gamebaseProduct.
            val request = MarketItemProductsRequest(configuration, marketItemId)
            suspendCoroutine<Outcome<GamebaseException, List<GamebaseProduct>?>> {
                webSocket.request(request, MarketItemProductsCallback(marketItemId, it, request))
            }.toPair()
        }

    // Store: items, purchase and receipts through the IAP SDK

    fun requestItemListPurchasable(callback: GamebaseDataCallback<List<PurchasableItem>>?) =
        runRequest("requestItemListPurchasable", callback) { storeItems(RequestItemType.ONLY_VALID) }

    fun requestAllItemList(callback: GamebaseDataCallback<List<PurchasableItem>>?) =
        runRequest("requestAllItemList", callback) { storeItems(RequestItemType.ALL) }

    /**
     * Converts SDK product details into PurchasableItem lists. It then tells
     * ItemListPurchasableListeners only the outcome, passing null for the items and the exception,
     * or null on success.
     */
    private suspend fun storeItems(type: RequestItemType): Pair<List<PurchasableItem>?, GamebaseException?> {
        val result = suspendCoroutine { continuation ->
            val done = ProductDetailsCallback(type, continuation)
            ToastGbIap.queryProductDetails { result, products, invalidProducts ->
                if (result.isSuccess) {
                    // Invalid products are always converted, but ProductDetailsCallback drops them
                    // for ONLY_VALID.
                    done(products.map { it.toPurchasableItem() }, invalidProducts.map { it.toPurchasableItem() }, null)
                } else {
                    // DOMAIN tags the converted store error so it can be traced to this class.
                    done(null, null, result.toGamebaseException(DOMAIN))
                }
            }
        }
        notifyListeners<ItemListPurchasableListener> { it.onItemListPurchasable(iapAppKey, null, result.second) }
        return result
    }

    /** Buys the store item of the server's product; the result reaches the purchase result listeners. */
    fun requestPurchase(gamebaseProductId: String, payload: String?, callback: GamebaseDataCallback<PurchasableReceipt>?) =
        runRequest("requestPurchase", callback) {
            // The server lookup comes first, since the store purchase needs the marketItemId that
            // only the server product carries.
            val product = gamebaseProduct(gamebaseProductId)
            // A failed lookup skips the store entirely. A successful lookup with no product still
            // calls purchase, with a null marketItemId.
            val result = when (product) {
                is Outcome.Failure -> null to product.error
                is Outcome.Success -> purchase(gamebaseProductId, product.value?.marketItemId, payload)
            }
            // itemSeq is null when the lookup failed or returned no product, and it is reported to
            // listeners as null.
            val itemSeq = (product as? Outcome.Success)?.value?.itemSeq
            notifyListeners<PurchaseResultListener> {
                // Purchase result listeners hear every outcome, including lookup failures, before
                // the caller's callback runs.
                it.onPurchaseResult(iapAppKey, configuration.storeCode, itemSeq, gamebaseProductId, payload, result.first, result.second)
            }
            result
        }

    private suspend fun purchase(gamebaseProductId: String, marketItemId: String?, payload: String?) =
        suspendCoroutine { continuation ->
            val done = PurchaseCallback(continuation)
            // Builds the extra payload that carries the server product id. For product "p1" the
            // string is {"gamebaseProductId":"p1"}. The caller's payload is passed separately and
            // unchanged.
            val gamebasePayload = JSONObject().put("gamebaseProductId", gamebaseProductId).toString()
            // An unknown product has no store item, which the store answers as not found.
            ToastGbIap.purchase(marketItemId.orEmpty(), Gamebase.getUserID(), payload, gamebasePayload) { result ->
                val purchasableResult = result.toPurchasableResult()
                // Success is decided on the converted result, and the error, if any, is built from
                // the raw SDK result.
                if (purchasableResult.isSuccess) done(purchasableResult.receipt, null)
                else done(null, result.toGamebaseException(DOMAIN))
            }
        }

    /**
     * Fetches purchases that are not yet consumed. Unlike requestActivatedPurchases, it also
     * reports the list and error to ItemListOfNotConsumedListeners.
     */
    fun requestItemListOfNotConsumed(callback: GamebaseDataCallback<List<PurchasableReceipt>>?) =
        runRequest("requestItemListOfNotConsumed", callback) {
            val result = suspendCoroutine { continuation ->
                val done = NotConsumedReceiptsCallback(continuation)
                ToastGbIap.queryNotConsumedPurchases { result, purchases -> toReceipts(result, purchases, done) }
            }
            notifyListeners<ItemListOfNotConsumedListener> { it.onItemListOfNotConsumed(iapAppKey, null, result.first, result.second) }
            result
        }

    /**
     * Fetches activated purchases and returns the converted receipts or the error only to the
     * caller; no listener type is notified.
     */
    fun requestActivatedPurchases(callback: GamebaseDataCallback<List<PurchasableReceipt>>?) =
        runRequest("requestActivatedPurchases", callback) {
            suspendCoroutine { continuation ->
                val done = ActivatedPurchasesCallback(continuation)
                ToastGbIap.queryActivatedPurchases { result, purchases -> toReceipts(result, purchases, done) }
            }
        }

    /**
     * Shared by both receipt queries. On failure the purchases list is ignored, and the caller
     * gets (null, exception).
     */
    private fun toReceipts(
        result: ToastGbIapResult, purchases: List<ToastGbIapPurchase>,
        done: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    ) {
        if (result.isSuccess) done(purchases.map { it.toPurchasableReceipt() }, null)
        else done(null, result.toGamebaseException(DOMAIN))
    }

    /**
     * includeExpired is passed to the SDK as is. The statuses are converted only on success, and
     * failure yields (null, exception).
     */
    fun requestSubscriptionsStatus(includeExpired: Boolean, callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>?) =
        runRequest("requestSubscriptionsStatus", callback) {
            suspendCoroutine { continuation ->
                val done = SubscriptionStatusesCallback(continuation)
                ToastGbIap.querySubscriptionsStatus(includeExpired) { result, statuses ->
                    if (result.isSuccess) done(statuses.map { it.toPurchasableSubscriptionStatus() }, null)
                    else done(null, result.toGamebaseException(DOMAIN))
                }
            }
        }

    /**
     * Holds the error domain and the instance that receives purchase broadcasts.
     */
    companion object {
        /**
         * Used both as the domain of errors built here and in the SDK error conversions.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"

        /** The latest instance: purchase broadcasts reach its receipt listeners. */
        @Volatile
        private var current: GamebaseToastIap? = null

        /**
         * Used by the three server callbacks when the socket delivers neither an error nor a
         * message.
         */
        private fun internalErrorException(): GamebaseException =
            GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.SERVER_UNKNOWN_ERROR, "no response")

        /** Turns the purchase in a purchase broadcast into a receipt for the receipt listeners. */
        @JvmStatic
        fun onPurchaseBroadcastReceived(context: Context?, intent: Intent?) {
            // If no instance has been constructed yet, the broadcast is dropped silently.
            val iap = current ?: return
            // An intent that cannot be read as a purchase is also dropped without logging.
            val receipt = ToastGbIapPurchase.fromIntent(intent)?.toPurchasableReceipt() ?: return
            Logger.d("GamebaseToastIap", "onPurchaseBroadcastReceived : $receipt")
            // Only PurchaseReceiptListeners of the current instance hear it, with that instance's
            // store code.
            iap.notifyListeners<PurchaseReceiptListener> { it.onPurchaseReceipt(iap.configuration.storeCode, receipt) }
        }
    }
}
