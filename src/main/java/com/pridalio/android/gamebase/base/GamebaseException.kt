package com.pridalio.android.gamebase.base

import org.json.JSONObject

/**
 * The error every Gamebase call reports: a domain (the class that raised it), a code and an
 * optional message and cause. toString() is its JSON form, which the internal report logs.
 */
open class GamebaseException @JvmOverloads constructor(
    val domain: String,
    val code: Int,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause) {

    constructor(domain: String, code: Int, cause: Throwable?) : this(domain, code, cause?.message, cause)

    fun toJsonObject(): JSONObject = JSONObject()
        .put("domain", domain)
        .put("code", code)
        .putOpt("message", message)
        .putOpt("cause", (cause as? GamebaseException)?.toJsonObject() ?: cause?.toString())

    override fun toString(): String = toJsonObject().toString()
}
