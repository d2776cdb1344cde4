package com.pridalio.android.gamebase.protocol

import com.pridalio.android.gamebase.base.JsonUtil

/**
 * A request to the Gamebase server. Subclasses fill [parameters] and [payload]; it is sent as
 * {"header": {productId, apiId, serverApiVersion, appId, transactionId}, "parameters": {...},
 * "payload": {...}}.
 */
abstract class WebSocketRequest(
    val productId: String,
    private val apiId: String,
    val serverApiVersion: String,
    val appId: String
) {
    val parameters: MutableMap<String, Any?> = LinkedHashMap()
    val payload: MutableMap<String, Any?> = LinkedHashMap()

    fun getApiId(): String = apiId

    fun toJsonString(transactionId: String): String = JsonUtil.toJSONString(
        mapOf(
            "header" to mapOf(
                "productId" to productId,
                "apiId" to apiId,
                "serverApiVersion" to serverApiVersion,
                "appId" to appId,
                "transactionId" to transactionId
            ),
            "parameters" to parameters,
            "payload" to payload
        )
    )

    override fun toString(): String = "$productId/$apiId"
}
