package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/** A received push message; extras is the JSON text of its extra fields. */
class PushMessage(
    val id: String?,
    val title: String?,
    val body: String?,
    val extras: String?
) : ValueObject() {
    companion object {
        @JvmStatic
        fun from(json: String): PushMessage? = fromJson(json, PushMessage::class.java)
    }
}
