/*
 * Issues a short-term ticket over the game web socket. Both public entry points take the same
 * ShortTermsTicketRequestInfo and differ only in the request they build from it:
 * ShortTermTicketRequest or ShortTermTicketIssueRequest. Both then share sendTicketRequest, which
 * suspends until the socket callback resumes it with a pair. On success the pair holds the ticket
 * string and no error; otherwise it holds a null ticket and the error. A null socket fails at once
 * without sending anything.
 */
package com.pridalio.android.gamebase.auth.ticket

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.request.ShortTermTicketIssueRequest
import com.pridalio.android.gamebase.auth.request.ShortTermTicketRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.RequestInfo
import com.pridalio.android.gamebase.protocol.WebSocketCallback
import com.pridalio.android.gamebase.protocol.WebSocketRequest
import com.pridalio.android.gamebase.protocol.WebSocketResponse
import com.pridalio.android.gamebase.reportIfAvailable

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private const val TAG = "ShortTermTicket"
private const val DOMAIN = "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket"

/**
 * Builds a ShortTermTicketRequest; the result pair comes straight from sendTicketRequest.
 */
suspend fun requestTicketWithInfo(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo
): Pair<String?, GamebaseException?> {
    val request = ShortTermTicketRequest(requestInfo)
    return sendTicketRequest(webSocket, requestInfo, request)
}

/**
 * Same as requestTicketWithInfo, except that the request sent is a ShortTermTicketIssueRequest.
 */
suspend fun requestTicketWithRequest(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo
): Pair<String?, GamebaseException?> {
    val request = ShortTermTicketIssueRequest(requestInfo)
    return sendTicketRequest(webSocket, requestInfo, request)
}

/**
 * Bridges the callback-based socket API into a suspend call. Each branch below resumes the
 * continuation exactly once.
 */
private suspend fun sendTicketRequest(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo,
    request: WebSocketRequest
): Pair<String?, GamebaseException?> =
    suspendCoroutine { continuation ->
        if (webSocket == null) {
            // No request is sent. Because resume is called inside the suspendCoroutine block, the
            // function returns this error pair without actually suspending.
            continuation.resume(
                Pair(
                    null,
                    GamebaseError.newErrorWithAppendMessage(DOMAIN, 8999, "'webSocket' is null")
                )
            )
        } else {
            webSocket.request(request, object : WebSocketCallback {
                override fun onResponse(webSocketRequestInfo: RequestInfo, response: WebSocketResponse?, gamebaseException: GamebaseException?) {
                    // Logs the API id and user id for every reply, whether it succeeded or failed.
                    Logger.v(TAG, "${request.getApiId()}(${requestInfo.userId})")

                    // When the transport succeeds there are three outcomes: no response, a
                    // successful response that must still parse into a ticket, or a server-side
                    // failure.
                    if (GamebaseExceptionUtil.isSuccess(gamebaseException)) {
                        if (response == null) {
                            val message = "GamebaseException is null but response is null, too!"
                            Logger.w(TAG, message)
                            val exception = GamebaseError.newErrorWithAppendMessage(
                                DOMAIN,
                                8999,
                                message
                            )
                            // The missing-response and unparseable-response failures are both
                            // reported under the same name with the same error code, so only their
                            // messages tell them apart.
                            reportIfAvailable(
                                "suspendIssueShortTermTicketInternal",
                                message,
                                exception
                            )
                            continuation.resume(Pair(null, exception))
                        } else if (response.isSuccess()) {
                            // Parses from response.toString(). A null result and a parsed object
                            // whose ticket is null both count as failure below.
                            val shortTermTicket: ShortTermTicketInfo?
                                = ShortTermTicketInfo.fromJsonString(response.toString())

                            if (shortTermTicket == null || shortTermTicket.ticket == null) {
                                val message = "Failed to convert response to ShortTermTicketInfo VO.\n" +
                                        "response : $response"
                                Logger.w(TAG, message)
                                val exception = GamebaseError.newErrorWithAppendMessage(
                                    DOMAIN,
                                    8999,
                                    message
                                )

                                reportIfAvailable(
                                    "suspendIssueShortTermTicketInternal",
                                    message,
                                    exception
                                )

                                continuation.resume(Pair(null, exception))
                            } else {
                                // The only path that yields a ticket.
                                continuation.resume(Pair(shortTermTicket.ticket, null))
                            }
                        } else {
                            // A response the server marks unsuccessful becomes an exception tagged
                            // with this request's API id, so errors from the two request kinds can
                            // be told apart.
                            val exception = response.toGamebaseException(
                                DOMAIN,
                                request.getApiId()
                            )
                            continuation.resume(Pair(null, exception))
                        }
                    } else {
                        Logger.w(TAG, "webSocket.request() failed : $gamebaseException")
                        // The transport error is passed through unchanged as the second element.
                        continuation.resume(Pair(null, gamebaseException))
                    }
                }
            })
        }
    }
