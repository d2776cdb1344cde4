package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/** What a login gives: the user, the access token and, when one is pending, the temporary withdrawal. */
class AuthToken(
    val userId: String? = null,
    val accessToken: String? = null,
    val temporaryWithdrawalInfo: TemporaryWithdrawalInfo? = null
) : ValueObject()
