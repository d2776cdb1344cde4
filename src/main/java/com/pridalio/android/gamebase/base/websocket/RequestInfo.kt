package com.pridalio.android.gamebase.base.websocket

import com.pridalio.android.gamebase.protocol.WebSocketRequest

/** The request a web socket response answers, with the transaction id it was sent under. */
class RequestInfo(val request: WebSocketRequest, val transactionId: String)
