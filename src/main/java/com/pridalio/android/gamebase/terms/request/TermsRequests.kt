package com.pridalio.android.gamebase.terms.request

import com.google.gson.JsonParser
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.protocol.WebSocketRequest
import org.json.JSONObject

/** A terms request of the app the core was started with; [userId] (null before login) goes in the parameters. */
abstract class TermsRequest(apiId: String, userId: String?) : WebSocketRequest(
    "gamebase", apiId, GamebaseCore.getInstance().configuration?.serverApiVersion ?: "",
    GamebaseCore.getInstance().configuration?.appId ?: ""
) {
    init {
        parameters["userId"] = userId
    }
}

/** Asks for the terms and the user's agreement to them; the server answers {"terms": {...}}. */
class QueryTermsRequest(userId: String?) : TermsRequest("queryTerms", userId)

/** Sends the user's agreement to the terms [termsSeq]: the payload is [payload] ({"contents": [...]}). */
class UpdateTermsRequest(termsSeq: Int, userId: String, payload: JSONObject) : TermsRequest("updateTerms", userId) {
    init {
        parameters["termsSeq"] = termsSeq
        JsonParser.parseString(payload.toString()).asJsonObject.entrySet().forEach { this.payload[it.key] = it.value }
    }
}
