package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/** The data of a logged-out event: why the session ended. */
class GamebaseEventLoggedOutData(val message: String? = null) : ValueObject()
