package com.pridalio.android.gamebase.observer

import com.pridalio.android.gamebase.base.ValueObject

/** An observer message of the server: its type ("heartbeat", "launching", ...), code and message. */
class ObserverData(
    val type: String? = null,
    val code: Int = 0,
    val message: String? = null,
    val extras: Map<String, Any?>? = null
) : ValueObject()
