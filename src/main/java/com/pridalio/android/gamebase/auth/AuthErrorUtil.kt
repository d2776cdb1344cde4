package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.protocol.WebSocketResponse

/** Errors of the auth jobs. */
internal object AuthErrorUtil {
    /** The server's failure result in [response] as an error of [domain], naming the [apiName] that failed. */
    @JvmStatic
    fun newErrorByResponse(domain: String, apiName: String, response: WebSocketResponse): GamebaseException =
        response.toGamebaseException(domain, apiName)
}
