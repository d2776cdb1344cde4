/*
 * Declares the suspending calls that start and cancel a user's temporary withdrawal; each takes
 * the user's id and access token and reports failure as a GamebaseException.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.result.Outcome

interface TemporaryWithdrawalApi {
    /** Outcome.success with the withdrawal's info, or Outcome.failure with the error. */
    suspend fun requestTemporaryWithdrawal(userId: String, accessToken: String): Outcome<out GamebaseException?, out TemporaryWithdrawalInfo?>

    /**
     * Returns the error that stopped the cancel, or null, which as in GamebaseCallback means
     * success.
     */
    suspend fun cancelTemporaryWithdrawal(userId: String, accessToken: String): GamebaseException?
}
