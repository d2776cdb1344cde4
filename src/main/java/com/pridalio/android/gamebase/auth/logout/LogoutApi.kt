/*
 * Logout contract implemented by AuthLogout, whose result is null on success, otherwise the error.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.base.GamebaseException

interface LogoutApi {
    suspend fun logout(userId: String, accessToken: String): GamebaseException?
}
