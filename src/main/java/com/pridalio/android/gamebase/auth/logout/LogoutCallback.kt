/*
 * Turns a logout web socket reply into the single value that resumes AuthLogout's suspended
 * coroutine. That value is the transport error, an error for a missing response, a server error
 * built by AuthErrorUtil, or null for success.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.auth.AuthErrorUtil
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.websocket.RequestInfo
import com.pridalio.android.gamebase.protocol.WebSocketCallback
import com.pridalio.android.gamebase.protocol.WebSocketResponse

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private const val TAG = "AuthLogout"
private const val DOMAIN = "com.pridalio.android.gamebase.auth.logout.AuthLogout"

internal class LogoutCallback(
    private val continuation: Continuation<GamebaseException?>
) : WebSocketCallback {

    /**
     * Checks run in order, and each branch resumes once and then ends. Invoking onResponse twice
     * for one continuation would make resume throw IllegalStateException.
     */
    override fun onResponse(requestInfo: RequestInfo, response: WebSocketResponse?, gamebaseException: GamebaseException?) {
        if (gamebaseException != null) {
            continuation.resume(gamebaseException)
            return
        }

        if (response == null) {
            // A reply with no transport error and no response still ends as a failure, never as
            // success.
            continuation.resume(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "'response' is null!"))
            return
        }

        if (!response.isSuccess()) {
            Logger.v(TAG, "Request logout failed (${response.toJsonString()})")

            val exception: GamebaseException = AuthErrorUtil.newErrorByResponse(
                DOMAIN, "logout", response
            )

            continuation.resume(exception)
        } else {
            Logger.d(TAG, "Request logout successful")
            continuation.resume(null)
        }
    }
}
