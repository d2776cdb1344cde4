/*
 * Handles the reply to a temporary withdrawal request and resumes
 * AuthWithdraw.requestTemporaryWithdrawal with an Outcome. A successful reply is decoded as an
 * AuthToken, and only its temporaryWithdrawalInfo is returned. A transport error, a missing
 * response, an undecodable body or a server failure each becomes Outcome.failure.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.auth.AuthErrorUtil
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.result.Outcome
import com.pridalio.android.gamebase.base.websocket.RequestInfo
import com.pridalio.android.gamebase.protocol.WebSocketCallback
import com.pridalio.android.gamebase.protocol.WebSocketResponse

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private const val TAG = "AuthWithdraw"
private const val DOMAIN = "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw"

internal class RequestWithdrawalCallback(
    private val continuation: Continuation<Outcome<out GamebaseException?, out TemporaryWithdrawalInfo?>>
) : WebSocketCallback {

    /**
     * Checks run in order, and each path resumes the continuation exactly once.
     */
    override fun onResponse(requestInfo: RequestInfo, response: WebSocketResponse?, gamebaseException: GamebaseException?) {
        if (!Gamebase.isSuccess(gamebaseException)) {
            // Wraps whatever exception Gamebase.isSuccess rejected, unchanged.
            continuation.resume(Outcome.failure(gamebaseException))
            return
        }

        if (response == null) {
            continuation.resume(
                Outcome.failure(
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        3999,
                        "'response' is null!"
                    )
                )
            )
            return
        }

        if (response.isSuccess()) {
            // Parsing exceptions are caught and logged at verbose level. A malformed body then
            // falls through to the failure below instead of escaping the callback and leaving the
            // coroutine unresumed.
            val authToken: AuthToken? = try {
                ValueObject.fromJson(response.toJsonString(), AuthToken::class.java)
            } catch (e: Exception) {
                Logger.v(TAG, e.message)
                null
            }

            // A decoded token that lacks temporaryWithdrawalInfo is treated the same as an
            // undecodable body, and the raw response goes into the error message.
            if (authToken == null || authToken.temporaryWithdrawalInfo == null) {
                val exception = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3999,
                    "Failed to get TemporaryWithdrawalInfo from response : $response"
                )
                continuation.resume(Outcome.failure(exception))
            } else {
                Logger.d(TAG, "Request temporary withdrawal successful")
                continuation.resume(Outcome.success(authToken.temporaryWithdrawalInfo))
            }
        } else {
            Logger.w(TAG, "Request temporary withdrawal failed (${response.toJsonString()})")

            // Uses the same "withdraw" API name as the other withdrawal callbacks.
            val exception: GamebaseException = AuthErrorUtil.newErrorByResponse(
                DOMAIN, "withdraw", response
            )

            continuation.resume(Outcome.failure(exception))
        }
    }
}
