/*
 * Sends three withdrawal requests over the game web socket: temporary withdrawal, its cancellation
 * and full withdrawal. Each one suspends until its matching callback class resumes it. Temporary
 * withdrawal yields an Outcome carrying TemporaryWithdrawalInfo; the other two yield null on
 * success or the error.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.request.CancelTemporaryWithdrawalRequest
import com.pridalio.android.gamebase.auth.request.TemporaryWithdrawalRequest
import com.pridalio.android.gamebase.auth.request.WithdrawRequest
import com.pridalio.android.gamebase.base.ArgumentChecker
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.result.Outcome

import kotlin.coroutines.suspendCoroutine

private const val TAG = "AuthWithdraw"

/**
 * The constructor defaults are null, yet every request method dereferences webSocket,
 * serverApiVersion and appId with !!, so all three must be supplied before any call.
 */
internal class AuthWithdraw(
    private val webSocket: GamebaseWebSocket? = null,
    private val serverApiVersion: String? = null,
    private val appId: String? = null
) : TemporaryWithdrawalApi, WithdrawApi {

    override suspend fun requestTemporaryWithdrawal(
        userId: String,
        accessToken: String
    ): Outcome<out GamebaseException?, out TemporaryWithdrawalInfo?> =
        suspendCoroutine { continuation ->
            Logger.d(TAG, "requestTemporaryWithdrawal()")
            // RequestWithdrawalCallback resumes this call with either Outcome.success or
            // Outcome.failure.
            TemporaryWithdrawalRequest(userId, accessToken, serverApiVersion!!, appId!!).also {
                webSocket!!.request(it, RequestWithdrawalCallback(continuation))
            }
        }

    override suspend fun cancelTemporaryWithdrawal(userId: String, accessToken: String): GamebaseException? =
        suspendCoroutine { continuation ->
            Logger.d(TAG, "cancelTemporaryWithdrawal()")
            // CancelWithdrawalCallback resumes with null only when the server confirms the
            // cancellation.
            CancelTemporaryWithdrawalRequest(userId, accessToken, serverApiVersion!!, appId!!).also {
                webSocket!!.request(it, CancelWithdrawalCallback(continuation))
            }
        }

    override suspend fun requestWithdraw(userId: String, accessToken: String): GamebaseException? =
        suspendCoroutine { continuation ->
            Logger.d(TAG, "requestWithdraw()")
            ArgumentChecker.checkNotNull(userId, "userId")
            // Built like the other two requests; only the request class and the callback differ.
            // WithdrawCallback also accepts one specific non-success result code.
            WithdrawRequest(userId, accessToken, serverApiVersion!!, appId!!).also {
                webSocket!!.request(it, WithdrawCallback(continuation))
            }
        }
}
