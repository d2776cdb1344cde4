package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

/** A short-term ticket the server issued. */
class ShortTermTicketInfo(val ticket: String? = null) : ValueObject() {
    companion object {
        /** The ticket info in [json], or null when the text is no such JSON. */
        @JvmStatic
        fun fromJsonString(json: String): ShortTermTicketInfo? = try {
            ValueObject.fromJson(json, ShortTermTicketInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
