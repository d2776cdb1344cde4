package com.pridalio.android.gamebase.auth.mapping.data

import com.pridalio.android.gamebase.base.ValueObject

/** The server's ticket for mapping an IdP account that another user holds. */
class ForcingMappingTicket(
    val idPCode: String? = null,
    val forcingMappingKey: String? = null
) : ValueObject()
