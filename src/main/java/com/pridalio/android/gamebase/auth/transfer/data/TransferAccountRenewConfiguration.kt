package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/** How a transfer account is renewed: the new id and password. */
class TransferAccountRenewConfiguration(
    val accountId: String? = null,
    val accountPassword: String? = null
) : ValueObject()
