/*
 * Sends a logout request over the game web socket and suspends until LogoutCallback resumes the
 * coroutine with null on success or with the error.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.request.LogoutRequest
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

import kotlin.coroutines.suspendCoroutine

internal class AuthLogout(
    private val webSocket: GamebaseWebSocket? = null,
    private val serverApiVersion: String? = null,
    private val appId: String? = null
) : LogoutApi {

    override suspend fun logout(userId: String, accessToken: String): GamebaseException? =
        suspendCoroutine { continuation ->
            Logger.d("AuthLogout", "requestLogout()")
            // webSocket, serverApiVersion and appId default to null but must all be set before
            // calling, because the !! operators throw NullPointerException otherwise.
            LogoutRequest(userId, accessToken, serverApiVersion!!, appId!!).also {
                webSocket!!.request(it, LogoutCallback(continuation))
            }
        }
}
