/*
 * Resolves the reply to a full withdrawal request into the value that resumes
 * AuthWithdraw.requestWithdraw: null for success, otherwise the error that ended the request.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.auth.AuthErrorUtil
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.RequestInfo
import com.pridalio.android.gamebase.protocol.WebSocketCallback
import com.pridalio.android.gamebase.protocol.WebSocketResponse

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private const val TAG = "AuthWithdraw"
private const val DOMAIN = "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw"

internal class WithdrawCallback(
    private val continuation: Continuation<GamebaseException?>
) : WebSocketCallback {

    override fun onResponse(requestInfo: RequestInfo, response: WebSocketResponse?, gamebaseException: GamebaseException?) {
        // Unlike the cancel and temporary-withdrawal callbacks, this one counts any non-null
        // exception as failure, without consulting Gamebase.isSuccess.
        if (gamebaseException != null) {
            continuation.resume(gamebaseException)
            return
        }

        if (response == null) {
            // With no transport error and no response, the caller still gets an error rather than
            // null.
            continuation.resume(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "'response' is null!"))
            return
        }

        // Result code -4100401 is treated as a successful withdrawal as well
        if (!response.isSuccess() && response.getResultCode() != -4100401) {
            // Reached only when the response is unsuccessful and carries some other result code.
            // For example, result code -4100401 with isSuccess false skips this branch and resumes
            // with null.
            Logger.v(TAG, "Request withdraw failed (${response.toJsonString()})")

            val exception: GamebaseException = AuthErrorUtil.newErrorByResponse(
                DOMAIN, "withdraw", response
            )

            continuation.resume(exception)
        } else {
            Logger.d(TAG, "Request withdraw successful")
            continuation.resume(null)
        }
    }
}
