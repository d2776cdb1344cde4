/*
 * Stand-in for the Gamebase server: the terms APIs of GamebaseServerStub. It keeps the terms
 * document ("terms.document": termsSeq, termsVersion, termsCountryType, contents with
 * termsContentSeq/name/required) and each user's agreements ("terms.agreements": userId ->
 * termsContentSeq -> agreed). queryTerms answers {"terms": the document with the user's "agreed"
 * on each content}; updateTerms needs a known user and the current termsSeq and keeps the agreements.
 */
package com.pridalio.android.stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

private fun content(seq: Int, name: String, required: Boolean) =
    JSONObject().put("termsContentSeq", seq).put("name", name).put("required", required)

internal fun GamebaseServerStub.installTermsApis() {
    state["terms.document"] = JSONObject().put("termsSeq", 1).put("termsVersion", "1.0.0")
        .put("termsCountryType", "ETC")
        .put("contents", JSONArray().put(content(10, "Terms of service", true)).put(content(11, "Push", false)))
    val agreements = ConcurrentHashMap<String, Map<Int, Boolean>>()
    state["terms.agreements"] = agreements

    on("queryTerms") { request ->
        val document = JSONObject(state["terms.document"].toString())
        val agreed = agreements[request.getJSONObject("parameters").optString("userId")] ?: emptyMap()
        val contents = document.getJSONArray("contents")
        for (i in 0 until contents.length()) {
            val content = contents.getJSONObject(i)
            content.put("agreed", agreed[content.getInt("termsContentSeq")] ?: false)
        }
        JSONObject().put("terms", document)
    }
    on("updateTerms") { request ->
        val userId = request.getJSONObject("parameters").optString("userId")
        if (users[userId] == null) throw Refusal(-4010001, "unknown user")
        val termsSeq = JSONObject(state["terms.document"].toString()).getInt("termsSeq")
        if (request.getJSONObject("parameters").optInt("termsSeq") != termsSeq) throw Refusal(-4000001, "invalid termsSeq")
        val contents = request.getJSONObject("payload").optJSONArray("contents") ?: JSONArray()
        agreements[userId] = (0 until contents.length()).map { contents.getJSONObject(it) }
            .associate { it.getInt("termsContentSeq") to it.getBoolean("agreed") }
        JSONObject()
    }
}
