/*
 * Sends requests over one web socket and matches each response to its request by transaction id.
 * Each request takes the next number from a counter, is kept with its callback in waiting, and
 * opens the connection if none is open. The listener answers the waiting request whose id a
 * message carries; a message without one is posted to the listener registry as a server push or
 * observer data. When the current connection closes or fails, every waiting request fails with
 * SOCKET_ERROR and the next request opens a new connection.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseListenerRegistry
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.websocket.RequestInfo
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.protocol.WebSocketCallback
import com.pridalio.android.gamebase.protocol.WebSocketRequest
import com.pridalio.android.gamebase.protocol.WebSocketResponse
import com.pridalio.android.gamebase.serverpush.ServerPushData
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseWebSocket"

/**
 * The web socket to the Gamebase server at [serverUrl]. It connects on the first request.
 */
class GamebaseWebSocket(private val serverUrl: String) {
    private val client = OkHttpClient()
    private val waiting = ConcurrentHashMap<String, Pair<RequestInfo, WebSocketCallback>>()
    private val lastTransactionId = AtomicLong()
    private var socket: WebSocket? = null

    /** Sends [request]; [callback] gets the matching response or the transport's exception. */
    fun request(request: WebSocketRequest, callback: WebSocketCallback) {
        val requestInfo = RequestInfo(request, lastTransactionId.incrementAndGet().toString())
        // Registered before sending, so a response or failure that comes at once finds its
        // callback.
        waiting[requestInfo.transactionId] = requestInfo to callback
        val webSocket = synchronized(this) {
            // Built under the lock, so two first requests at the same time share one connection.
            socket ?: client.newWebSocket(Request.Builder().url(serverUrl).build(), Listener()).also { socket = it }
        }
        // OkHttp's send returns false when the message can't be queued, such as on a closing or
        // closed socket.
        if (!webSocket.send(request.toJsonString(requestInfo.transactionId))) {
            fail(requestInfo.transactionId, "Not sent: the connection is closed")
        }
    }

    /** Closes the connection; requests still waiting get an exception. */
    fun disconnect() {
        synchronized(this) {
            socket?.close(1000, null)
            socket = null
        }
        waiting.keys.forEach { fail(it, "Disconnected") }
    }

    private fun fail(transactionId: String, message: String, cause: Throwable? = null) {
        // Removing the entry makes each callback run at most once: a request already answered or
        // already failed is skipped.
        val (requestInfo, callback) = waiting.remove(transactionId) ?: return
        callback.onResponse(requestInfo, null,
            GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.SOCKET_ERROR, message, cause))
    }

    private fun closed(webSocket: WebSocket, message: String, cause: Throwable? = null) {
        synchronized(this) {
            // Events from a socket that was already replaced or dropped are ignored, so they don't
            // clear the new connection.
            if (socket !== webSocket) return
            socket = null
        }
        waiting.keys.forEach { fail(it, message, cause) }
    }

    private inner class Listener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val response = WebSocketResponse(text)
            // A message with no transaction id, or one nobody waits for, falls through to the
            // server-pushed cases.
            val pending = response.getTransactionId()?.let { waiting.remove(it) }
            if (pending != null) {
                pending.second.onResponse(pending.first, response, null)
                return
            }
            // A message no request waits for is one the server sends of itself.
            when (JSONObject(text).optJSONObject("header")?.optString("apiId")) {
                "serverPush" -> ValueObject.fromJson(text, ServerPushData::class.java)?.let { GamebaseListenerRegistry.postServerPush(it) }
                "observer" -> ValueObject.fromJson(text, ObserverData::class.java)?.let { GamebaseListenerRegistry.postObserverData(it) }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close so the handshake finishes, then fails the waiting
            // requests.
            webSocket.close(code, reason)
            closed(webSocket, "Connection closed by the server ($code $reason)")
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // A connection failure fails every waiting request with the cause attached, and the
            // next request reconnects.
            closed(webSocket, "Connection failed", t)
        }
    }
}
