package com.pridalio.android.gamebase.auth.transfer.data

import com.pridalio.android.gamebase.base.ValueObject

/** A transfer account issued for moving the user to another device. */
class TransferAccountInfo : ValueObject()
