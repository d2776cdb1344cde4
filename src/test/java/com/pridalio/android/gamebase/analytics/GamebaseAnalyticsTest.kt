/*
 * Exercises GamebaseAnalytics over a real socket to the server stub. Every listener call is
 * recorded in a queue as a list of event name, level, one detail and error, so tests read the
 * calls in order. The login helper registers the user's token with the stub unless told not to,
 * then passes an auth token update to analytics. The kept helper reads what the stub stored per
 * user in its analytics tables, and failures that never reach a listener are checked in the log
 * output under the analytics tag.
 */
package com.pridalio.android.gamebase.analytics

import com.pridalio.android.gamebase.GamebaseAnalytics
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.analyticsmodule.listener.GameUserDataListener
import com.pridalio.android.gamebase.analyticsmodule.listener.IapListener
import com.pridalio.android.gamebase.analyticsmodule.listener.LevelUpDataListener
import com.pridalio.android.gamebase.analyticsmodule.listener.MessageListener
import com.pridalio.android.gamebase.analyticsmodule.listener.PaymentListener
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.stubs.server.GamebaseServerStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GamebaseAnalyticsTest {
    private val server = GamebaseServerStub().start()
    private val webSocket = GamebaseWebSocket(server.url)
    private val analytics = GamebaseAnalytics(webSocket).apply { configure(GamebaseConfiguration("app", "1.0")) }
    /** What the listeners were told, in order: (event, level, data or message, error). */
    private val told = LinkedBlockingQueue<List<Any?>>()

    init {
        // One object implements all five listener interfaces, so this single addListener receives
        // each kind of event these tests check.
        analytics.addListener(object : GameUserDataListener, LevelUpDataListener, PaymentListener, IapListener,
            MessageListener {
            override fun onSetGameUserData(userLevel: Int?, gameUserData: GameUserData?, error: GamebaseException?) {
                told.add(listOf("data", userLevel, gameUserData?.channelId, error))
            }
            override fun onSetLevelUp(userLevel: Int?, levelUpData: LevelUpData?, error: GamebaseException?) {
                told.add(listOf("levelUp", userLevel, levelUpData?.levelUpTime, error))
            }
            override fun onPaymentComplete(userLevel: Int?, paymentSeq: String?, error: GamebaseException?) {
                told.add(listOf("payment", userLevel, paymentSeq, error))
            }
            override fun onPurchaseStarted(iapAppKey: String, storeCode: String, itemSeq: Long?, productId: String?,
                payload: String?, receipt: PurchasableReceipt?, userLevel: Int?, error: GamebaseException?) {
                told.add(listOf("iap", userLevel, productId, error))
            }
            override fun onMessage(message: String?) {
                told.add(listOf("message", message))
            }
        })
    }

    @After
    fun tearDown() {
        webSocket.disconnect()
        server.shutdown()
    }

    private fun login(userId: String, serverKnows: Boolean = true) {
        if (serverKnows) server.addUser(userId, "token-$userId")
        analytics.onAuthTokenUpdate(AuthToken(userId, "token-$userId"), "appleid", null)
    }

    /**
     * Waits up to ten seconds; null means no listener call came in that time.
     */
    private fun next() = told.poll(10, TimeUnit.SECONDS)

    @Suppress("UNCHECKED_CAST")
    private fun kept(table: String, userId: String) = (server.state["analytics.$table"] as Map<String, Any>)[userId]

    @Test
    fun setGameUserDataAndLevelUpReachTheServerAndTheListeners() {
        login("U1")
        analytics.setGameUserData(GameUserData(3, "channel-1", "hero"))
        assertEquals(listOf("data", 3, "channel-1", null), next())
        // A later set merges into the kept data; a level-up keeps the rest of it.
        analytics.setGameUserData(GameUserData(4, characterId = "mage"))
        // The channel id from the first set survives, though the second set gave none.
        assertEquals(listOf("data", 4, "channel-1", null), next())
        analytics.setLevelUpData(LevelUpData(5, 1234L))
        assertEquals(listOf("levelUp", 5, 1234L, null), next())

        val data = kept("gameUserData", "U1") as JSONObject
        // The level-up's level 5 replaced the level 4 stored by the second set, and the other
        // fields stayed.
        assertEquals(5, data.getInt("userLevel"))
        assertEquals("channel-1", data.getString("channelId"))
        assertEquals("mage", data.getString("characterId"))
        assertEquals(1234L, (kept("levelUps", "U1") as List<JSONObject>).single().getLong("levelUpTime"))
    }

    @Test
    fun purchaseResultIsToldAndCompletedAtTheServer() {
        login("U1")
        analytics.setLevelUpData(LevelUpData(7, 1L))
        // Drains the level-up event, so the next events read are the purchase's.
        next()
        val receipt = PurchasableReceipt().apply { paymentSeq = "PAY-1" }
        analytics.onPurchaseResult("iap-key", "GG", 1L, "gem", null, receipt, null)
        assertEquals(listOf("iap", 7, "gem", null), next())
        // The purchase is told first and the payment second, both with level 7 from the earlier
        // level-up.
        assertEquals(listOf("payment", 7, "PAY-1", null), next())
        assertEquals(listOf("PAY-1"), kept("payments", "U1"))
    }

    @Test
    fun anotherUserClearsTheCachedDataAndSendsTheMessage() {
        login("U1")
        analytics.setGameUserData(GameUserData(3, "channel-1"))
        next()
        login("U2")
        // A login as another user produces a message naming the new and the old user id.
        assertEquals(listOf("message", "U2 != U1"), next())
        analytics.setLevelUpData(LevelUpData(1, 1L))
        next()
        // U2's stored data holds only the new level, so U1's cached channel id was not carried
        // over.
        assertEquals(JSONObject().put("userLevel", 1).toString(), kept("gameUserData", "U2").toString())
    }

    @Test
    fun failuresBeforeLoginAndFromTheServerAreLogged() {
        analytics.setGameUserData(GameUserData(3))
        // With no user logged in, the call is logged with code 2, no listener is called and
        // nothing reaches the stub.
        assertTrue(logs().any { it.contains("\"code\":2") })
        assertNull(told.poll(300, TimeUnit.MILLISECONDS))
        assertTrue(server.received.isEmpty())

        // A refused token gives a failed response: logged, while the listener sees no exception.
        login("U1", serverKnows = false)
        analytics.setGameUserData(GameUserData(3))
        assertEquals(listOf("data", 3, null, null), next())
        assertTrue(logs().contains("unknown user"))
        // Nothing is stored for U1, because the stub refused the token.
        assertNull(kept("gameUserData", "U1"))
    }

    private fun logs() = ShadowLog.getLogsForTag("Gamebase.GamebaseAnalytics").map { it.msg }
}
