/*
 * Tests GamebaseToastIap against the stub server and the ToastGbIap library. It covers the store
 * item lists, the server product queries, an unpaid purchase, receipts that arrive by broadcast,
 * and a paid purchase whose result GamebaseAnalytics turns into a completed payment.
 * ToastGbIap.pay decides which purchases get paid, and tearDown sets it back to null so that it
 * cannot carry over into later tests. The await helper blocks on a future for up to ten seconds
 * and returns the callback's data and error as a pair.
 */
package com.pridalio.android.gamebase.toastiap

import android.content.Intent
import android.os.Looper
import com.pridalio.android.gamebase.GamebaseAnalytics
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.analyticsmodule.listener.PaymentListener
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.purchaseevent.listener.PurchaseReceiptListener
import com.pridalio.android.gamebase.purchaseevent.listener.PurchaseResultListener
import com.pridalio.android.gamebase.report.listeners.ItemListPurchasableListener
import com.pridalio.android.stubs.server.GamebaseServerStub
import com.pridalio.android.stubs.server.STUB_APP_ID
import com.pridalio.android.toastgb.iap.ToastGbIap
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GamebaseToastIapTest {
    private val server = GamebaseServerStub().start()
    private val webSocket = GamebaseWebSocket(server.url)
    private val configuration = GamebaseConfiguration(STUB_APP_ID, "1.0")
    private val iap = GamebaseToastIap(webSocket, configuration, "iap-key")

    @After
    fun tearDown() {
        ToastGbIap.pay = null
        webSocket.disconnect()
        server.shutdown()
    }

    /**
     * The future keeps only the first callback, and get throws a TimeoutException if no callback
     * comes within ten seconds.
     */
    private fun <T> await(call: (GamebaseDataCallback<T>) -> Unit): Pair<T?, GamebaseException?> {
        val future = CompletableFuture<Pair<T?, GamebaseException?>>()
        call { data, e -> future.complete(data to e) }
        return future.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun storeItemsOnlyValidOrAllAndTheListenerHears() {
        val heard = CompletableFuture<String>()
        // The listener is given the IAP app key; the check comes after both list calls.
        iap.addListener(object : ItemListPurchasableListener {
            override fun onItemListPurchasable(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?) {
                heard.complete(iapAppKey)
            }
        })
        // The purchasable list keeps only the valid items 1001 and 1002, while the full list also
        // holds old_pack.
        assertEquals(listOf(1001L, 1002L), await { iap.requestItemListPurchasable(it) }.first!!.map { it.itemSeq })
        val all = await { iap.requestAllItemList(it) }.first!!
        assertEquals(listOf("gem_pack", "month_pass", "old_pack"), all.map { it.marketItemId })
        assertEquals("iap-key", heard.get(1, TimeUnit.SECONDS))
    }

    @Test
    fun serverProducts() {
        // Two products are returned in the narrow query and three in the full one; month_pass
        // resolves to item 1002. An unknown product id answers with neither data nor error.
        assertEquals(listOf("gems", "pass"), await { iap.requestGamebaseProducts(it) }.first!!.map { it.gamebaseProductId })
        assertEquals(3, await { iap.requestAllGamebaseProducts(it) }.first!!.size)
        assertEquals(1002L, await { iap.requestProductsWithMarketItemId("month_pass", it) }.first!!.single().itemSeq)
        val (unknown, e) = await { iap.requestGamebaseProduct("none", it) }
        assertNull(unknown)
        assertNull(e)
    }

    @Test
    fun purchaseAnswersUnpaid() {
        val heard = CompletableFuture<Pair<Long?, GamebaseException?>>()
        iap.addListener(object : PurchaseResultListener {
            override fun onPurchaseResult(
                iapAppKey: String, storeCode: String, itemSeq: Long?, gamebaseProductId: String?, payload: String?,
                purchasableReceipt: PurchasableReceipt?, gbException: GamebaseException?
            ) {
                heard.complete(itemSeq to gbException)
            }
        })
        // pay is unset, so the purchase stays unpaid. The error is PURCHASE_EXTERNAL_LIBRARY_ERROR
        // with ToastGbIap.UNPAID as its cause.
        val (receipt, e) = await { iap.requestPurchase("gems", "payload", it) }
        assertNull(receipt)
        assertEquals(GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, e!!.code)
        assertEquals(ToastGbIap.UNPAID, (e.cause as GamebaseException).code)
        // The listener hears item seq 1001 for "gems" along with the very same exception object.
        assertEquals(1001L to e, heard.get(1, TimeUnit.SECONDS))
    }

    @Test
    fun purchaseBroadcastReachesReceiptListener() {
        val heard = CompletableFuture<PurchasableReceipt>()
        iap.addListener(object : PurchaseReceiptListener {
            override fun onPurchaseReceipt(storeCode: String, purchasableReceipt: PurchasableReceipt) {
                heard.complete(purchasableReceipt)
            }
        })
        // The payload is a JSON string nested inside the purchase JSON, and it is where the
        // receipt's product id comes from.
        val purchase = """{"productSequence": "1001", "productId": "gem_pack", "paymentSequence": "77",
            "gamebasePayload": "{\"gamebaseProductId\": \"gems\"}"}"""
        val app = RuntimeEnvironment.getApplication()
        // The broadcast is addressed to this package; idling the main looper lets the receiver run
        // before the future is read.
        app.sendBroadcast(Intent("com.pridalio.android.toastgb.iap.PURCHASE").setPackage(app.packageName).putExtra("purchase", purchase))
        shadowOf(Looper.getMainLooper()).idle()
        val receipt = heard.get(1, TimeUnit.SECONDS)
        assertEquals(listOf("77", "gems"), listOf(receipt.paymentSeq, receipt.gamebaseProductId))
    }

    @Test
    fun paidPurchaseIsCompletedByAnalyticsAndStaysNotConsumed() {
        // Only gem_pack gets paid, and that is the store item of product "gems".
        ToastGbIap.pay = { it.productId == "gem_pack" }
        server.addUser("user", "token")
        val completed = CompletableFuture<String?>()
        // The analytics object is configured and logged in as the same user the server knows; once
        // added as an IAP listener, it gets the purchase result and reports the payment.
        val analytics = GamebaseAnalytics(webSocket).apply {
            configure(configuration)
            onAuthTokenUpdate(AuthToken("user", "token"), "appleid", null)
            addListener(object : PaymentListener {
                override fun onPaymentComplete(userLevel: Int?, paymentSeq: String?, error: GamebaseException?) {
                    completed.complete(paymentSeq.takeIf { error == null })
                }
            })
        }
        iap.addListener(analytics)
        val receipt = await { iap.requestPurchase("gems", null, it) }.first!!
        assertEquals("gems", receipt.gamebaseProductId)
        assertEquals(receipt.paymentSeq, completed.get(10, TimeUnit.SECONDS))
        // The server records the payment seq under that user.
        assertEquals(listOf(receipt.paymentSeq), (server.state["analytics.payments"] as Map<*, *>)["user"])
        // A paid purchase still shows up among the items that are not consumed.
        assertTrue(await { iap.requestItemListOfNotConsumed(it) }.first!!.any { it.paymentSeq == receipt.paymentSeq })
    }
}
