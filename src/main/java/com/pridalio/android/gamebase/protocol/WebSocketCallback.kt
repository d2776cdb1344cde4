package com.pridalio.android.gamebase.protocol

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.websocket.RequestInfo

/** Answers one web socket request: the response, or the exception of a failed transport. */
fun interface WebSocketCallback {
    fun onResponse(requestInfo: RequestInfo, response: WebSocketResponse?, gamebaseException: GamebaseException?)
}
