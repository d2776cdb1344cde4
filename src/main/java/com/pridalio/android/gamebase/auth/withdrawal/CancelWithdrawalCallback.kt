/*
 * Maps the reply to a cancel-temporary-withdrawal request onto the value that resumes
 * AuthWithdraw.cancelTemporaryWithdrawal: null when the server reports success, otherwise an
 * error.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.Gamebase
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

internal class CancelWithdrawalCallback(
    private val continuation: Continuation<GamebaseException?>
) : WebSocketCallback {

    /**
     * Transport status is judged by Gamebase.isSuccess rather than by a plain null test, and the
     * exception passed in is handed back as is.
     */
    override fun onResponse(requestInfo: RequestInfo, response: WebSocketResponse?, gamebaseException: GamebaseException?) {
        if (!Gamebase.isSuccess(gamebaseException)) {
            continuation.resume(gamebaseException)
            return
        }

        if (response == null) {
            // A missing response after transport success is still a failure, so the caller gets
            // null only when the server itself confirmed the cancellation.
            val exception = GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                3999,
                "'response' is null!"
            )
            continuation.resume(exception)
            return
        }

        if (response.isSuccess()) {
            Logger.d(TAG, "Cancel temporary withdrawal successful")
            continuation.resume(null)
        } else {
            Logger.w(TAG, "Cancel temporary withdrawal failed (${response.toJsonString()})")

            // The error is built with the "withdraw" API name under the AuthWithdraw DOMAIN, which
            // the other withdrawal callbacks share.
            val exception: GamebaseException = AuthErrorUtil.newErrorByResponse(
                DOMAIN, "withdraw", response
            )

            continuation.resume(exception)
        }
    }
}
