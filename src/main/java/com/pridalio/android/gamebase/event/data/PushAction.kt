package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/** The user's action on a push notification, with its message and any text the user replied. */
class PushAction(
    val actionType: String?,
    val message: PushMessage?,
    val userText: String?
) : ValueObject() {
    companion object {
        @JvmStatic
        fun from(json: String): PushAction? = fromJson(json, PushAction::class.java)
    }
}
