package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.base.GamebaseException

interface WithdrawApi {
    /** Returns null when the withdrawal succeeds, otherwise the error. */
    suspend fun requestWithdraw(userId: String, accessToken: String): GamebaseException?
}
