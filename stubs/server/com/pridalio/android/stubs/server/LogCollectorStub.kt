/*
 * Stand-in for the log collector, for tests and the example: an HTTP server on 127.0.0.1
 * (MockWebServer) that takes the logger's POSTs (a JSON array of logs), keeps every log it
 * receives in [logs] and answers 200. While [down] is set it answers 503 and keeps nothing.
 */
package com.pridalio.android.stubs.server

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

class LogCollectorStub {
    private val server = MockWebServer()

    /** Every log received, in order. */
    val logs = CopyOnWriteArrayList<JSONObject>()

    @Volatile
    var down = false

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (down) return MockResponse().setResponseCode(503)
                val received = JSONArray(request.body.readUtf8())
                for (i in 0 until received.length()) logs.add(received.getJSONObject(i))
                return MockResponse()
            }
        }
    }

    fun start(): LogCollectorStub = apply { server.start(InetAddress.getByName("127.0.0.1"), 0) }

    /** The address to give the logger as its collector setting. */
    val url: String get() = server.url("/logs").toString()

    fun shutdown() = server.shutdown()
}
