package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.protocol.WebSocketCallback
import com.pridalio.android.gamebase.protocol.WebSocketRequest

/**
 * The web socket to the Gamebase server at [serverUrl]. It connects on the first request.
 */
class GamebaseWebSocket(private val serverUrl: String) {

    /** Sends [request]; [callback] gets the matching response or the transport's exception. */
    fun request(request: WebSocketRequest, callback: WebSocketCallback) {
        TODO("issue 3")
    }

    /** Closes the connection; requests still waiting get an exception. */
    fun disconnect() {
        TODO("issue 3")
    }
}
