package com.pridalio.android.gamebase.auth.ticket.data

/** What a short-term ticket is asked for: the user, its token, the ticket's purpose and lifetime in seconds. */
class ShortTermsTicketRequestInfo(
    val userId: String,
    val accessToken: String,
    val purpose: String,
    val expiresIn: Int,
    val serverApiVersion: String,
    val appId: String
)
