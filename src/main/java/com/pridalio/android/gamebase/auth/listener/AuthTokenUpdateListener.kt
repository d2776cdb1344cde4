package com.pridalio.android.gamebase.auth.listener

import com.pridalio.android.gamebase.auth.data.AuthToken

/** Told each time a login gives the session a new AuthToken. */
interface AuthTokenUpdateListener {
    fun onAuthTokenUpdate(authToken: AuthToken, idPCode: String?, thirdIdPCode: String?)
}
