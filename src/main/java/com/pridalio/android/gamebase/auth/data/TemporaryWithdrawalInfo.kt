package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.ValueObject

/** A pending temporary withdrawal: the user is withdrawn at [gracePeriodDate] (epoch millis) unless it is cancelled. */
class TemporaryWithdrawalInfo(val gracePeriodDate: Long = 0) : ValueObject()
