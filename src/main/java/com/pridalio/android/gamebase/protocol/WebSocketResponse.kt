package com.pridalio.android.gamebase.protocol

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * A response of the Gamebase server: {"header": {transactionId, isSuccessful, resultCode,
 * resultMessage}, ...data fields}. toString() and toJsonString() give the whole JSON text.
 */
class WebSocketResponse(private val json: String) {
    private val header: JSONObject = JSONObject(json).optJSONObject("header") ?: JSONObject()

    fun getTransactionId(): String? = header.optString("transactionId").ifEmpty { null }

    fun isSuccess(): Boolean = header.optBoolean("isSuccessful", false)

    fun getResultCode(): Int = header.optInt("resultCode", 0)

    fun getResultMessage(): String? = header.optString("resultMessage").ifEmpty { null }

    fun toJsonString(): String = json

    override fun toString(): String = json

    /** The server's failure as an error of [domain], naming the [apiId] that failed. */
    fun toGamebaseException(domain: String, apiId: String): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(
            domain,
            GamebaseError.SERVER_UNKNOWN_ERROR,
            "$apiId failed : ${getResultMessage()}",
            GamebaseException("GamebaseServer", getResultCode(), getResultMessage())
        )
}
