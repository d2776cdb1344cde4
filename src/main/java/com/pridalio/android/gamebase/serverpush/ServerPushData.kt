package com.pridalio.android.gamebase.serverpush

import com.pridalio.android.gamebase.base.ValueObject

/** A server push message: its type ("transferKickout", "kickout", ...) and data. */
class ServerPushData(
    val type: String? = null,
    val data: String? = null
) : ValueObject()
