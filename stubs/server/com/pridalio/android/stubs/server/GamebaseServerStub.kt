/*
 * Stand-in for the Gamebase server, for tests and the example: a web socket server on 127.0.0.1
 * (MockWebServer) speaking the JSON shape of the SDK's protocol classes. Requests come as
 * {"header": {productId, apiId, serverApiVersion, appId, transactionId}, "parameters", "payload"};
 * each answer is {"header": {transactionId, isSuccessful, resultCode, resultMessage}, ...fields}.
 * It keeps its state in memory (users and tokens, withdrawals, tickets, game data, terms, ...) and
 * answers from it. Each area installs its APIs from its own file (install... below).
 */
package com.pridalio.android.stubs.server

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Answers one request: the data fields of a success, or throws [Refusal] for a failure result. */
fun interface ApiHandler {
    fun handle(request: JSONObject): JSONObject
}

/** A failure result that a handler answers with. */
class Refusal(val resultCode: Int, message: String) : Exception(message)

class GamebaseServerStub {
    private val server = MockWebServer()
    private val handlers = ConcurrentHashMap<String, ApiHandler>()
    private val sockets = CopyOnWriteArrayList<WebSocket>()

    /** Every request received, in order. */
    val received = CopyOnWriteArrayList<JSONObject>()

    /** The server's state, shared by the areas' APIs: user id to its access token. */
    val users = ConcurrentHashMap<String, String>()
    /** Any other state an area keeps, by its own keys. */
    val state = ConcurrentHashMap<String, Any>()

    init {
        installLaunchingApis()
        installAccountApis()
        installAnalyticsApis()
        installTermsApis()
        installPurchaseApis()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                MockResponse().withWebSocketUpgrade(Listener())
        }
    }

    fun on(apiId: String, handler: ApiHandler) {
        handlers[apiId] = handler
    }

    fun start(): GamebaseServerStub = apply { server.start(InetAddress.getByName("127.0.0.1"), 0) }

    /** The ws:// address the SDK's server address setting takes. */
    val url: String get() = "ws://127.0.0.1:${server.port}/"

    /** A user whose access token [token] the server knows. */
    fun addUser(userId: String, token: String) {
        users[userId] = token
    }

    /** Refuses unless [userId] is a known user with [accessToken]. */
    fun checkUser(userId: String?, accessToken: String?) {
        if (userId == null || users[userId] == null) throw Refusal(-4010001, "unknown user")
        if (users[userId] != accessToken) throw Refusal(-4010002, "invalid access token")
    }

    /** Sends a server-initiated message ("serverPush" or "observer") to every connected client. */
    fun push(apiId: String, fields: JSONObject) {
        fields.put("header", JSONObject().put("productId", "gamebase").put("apiId", apiId).put("serverPush", true))
        sockets.forEach { it.send(fields.toString()) }
    }

    /** Closes every client connection, so requests still waiting fail. */
    fun dropConnections() {
        sockets.forEach { it.close(1001, "going away") }
    }

    fun shutdown() {
        dropConnections()
        server.shutdown()
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets.add(webSocket)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val request = JSONObject(text)
            received.add(request)
            val header = request.getJSONObject("header")
            val apiId = header.getString("apiId")
            val answer = try {
                val handler = handlers[apiId] ?: throw Refusal(-4040001, "no API $apiId")
                handler.handle(request).put("header", result(header, true, 0, "SUCCESS"))
            } catch (refusal: Refusal) {
                JSONObject().put("header", result(header, false, refusal.resultCode, refusal.message))
            }
            webSocket.send(answer.toString())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(code, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(webSocket)
        }
    }

    private fun result(header: JSONObject, success: Boolean, code: Int, message: String?) = JSONObject()
        .put("transactionId", header.optString("transactionId"))
        .put("apiId", header.optString("apiId"))
        .put("isSuccessful", success)
        .put("resultCode", code)
        .put("resultMessage", message)
}
