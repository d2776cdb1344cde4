/*
 * Stand-in for the Gamebase server: the analytics APIs of GamebaseServerStub. Each request must
 * name a logged-in user (userId + accessToken); the server keeps per user the latest game user
 * data ("analytics.gameUserData"), the level-ups ("analytics.levelUps") and the completed
 * payments ("analytics.payments").
 */
package com.pridalio.android.stubs.server

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

@Suppress("UNCHECKED_CAST")
private fun <T : Any> GamebaseServerStub.analyticsTable(name: String) =
    state.getOrPut("analytics.$name") { ConcurrentHashMap<String, T>() } as ConcurrentHashMap<String, T>

internal fun GamebaseServerStub.installAnalyticsApis() {
    val gameUserData = analyticsTable<JSONObject>("gameUserData")
    val levelUps = analyticsTable<MutableList<JSONObject>>("levelUps")
    val payments = analyticsTable<MutableList<String>>("payments")

    /** Checks the request's user and keeps its game user data; returns the user id and the payload. */
    fun user(request: JSONObject): Pair<String, JSONObject> {
        val parameters = request.getJSONObject("parameters")
        val userId = parameters.optString("userId")
        checkUser(userId, parameters.optString("accessToken"))
        val payload = request.getJSONObject("payload")
        payload.optJSONObject("gameUserData")?.let { gameUserData[userId] = it }
        return userId to payload
    }

    on("setGameUserData") { request ->
        user(request)
        JSONObject()
    }
    on("setLevelUpData") { request ->
        val (userId, payload) = user(request)
        levelUps.getOrPut(userId) { CopyOnWriteArrayList() }.add(payload.getJSONObject("levelUpData"))
        JSONObject()
    }
    on("completePurchase") { request ->
        val (userId, payload) = user(request)
        payments.getOrPut(userId) { CopyOnWriteArrayList() }.add(payload.getString("paymentSeq"))
        JSONObject()
    }
}
