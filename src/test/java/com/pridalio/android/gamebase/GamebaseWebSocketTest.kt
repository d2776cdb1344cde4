/*
 * Checks that one GamebaseWebSocket carries both a request's response and unsolicited server
 * messages. A logout answers through its request callback, then serverPush and observer messages
 * reach a listener registered in GamebaseListenerRegistry, in the order they were sent.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.request.LogoutRequest
import com.pridalio.android.gamebase.base.GamebaseListenerRegistry
import com.pridalio.android.gamebase.internal.listeners.ObserverListener
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.stubs.server.GamebaseServerStub
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GamebaseWebSocketTest {
    @Test
    fun serverMessagesReachTheRegistry() {
        val server = GamebaseServerStub().start()
        val webSocket = GamebaseWebSocket(server.url)
        val heard = LinkedBlockingQueue<Any>()
        val listener = object : ServerPushListener, ObserverListener {
            override fun onServerPush(serverPushData: ServerPushData) { heard.add(serverPushData.type!!) }
            override fun onObserverData(observerData: ObserverData) { heard.add(observerData.type!!) }
        }
        GamebaseListenerRegistry.register(listener)
        try {
            // No user was added to the stub here, and the callback is expected to see result code
            // -4010001.
            webSocket.request(LogoutRequest("u1", "t1", "1.0", "app")) { _, response, _ -> heard.add(response!!.getResultCode()) }
            assertEquals(-4010001, heard.poll(10, TimeUnit.SECONDS))
            server.push("serverPush", JSONObject().put("type", "kickout"))
            server.push("observer", JSONObject().put("type", "heartbeat").put("code", 1))
            assertEquals(listOf("kickout", "heartbeat"), List(2) { heard.poll(10, TimeUnit.SECONDS) })
        } finally {
            // The registry is static, so the listener is removed even when an assertion fails,
            // keeping it out of later tests.
            GamebaseListenerRegistry.unregister(listener)
            webSocket.disconnect()
            server.shutdown()
        }
    }
}
