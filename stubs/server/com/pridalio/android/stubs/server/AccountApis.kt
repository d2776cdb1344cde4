/*
 * Stand-in for the Gamebase server: the account APIs of GamebaseServerStub. idPLogin maps an IdP
 * identity (provider + the credential's "id_token", else "code") to a user and gives it a new
 * access token; logout drops the token; withdraw forgets the user (a second one answers -4100401);
 * temporary withdrawal keeps a grace period that cancel removes; tickets are kept per user and purpose.
 */
package com.pridalio.android.stubs.server

import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

private const val GRACE_PERIOD_MILLIS = 7L * 24 * 60 * 60 * 1000

@Suppress("UNCHECKED_CAST")
private fun GamebaseServerStub.table(name: String) =
    state.getOrPut("account.$name") { ConcurrentHashMap<String, Any>() } as ConcurrentHashMap<String, Any>

private fun JSONObject.params() = getJSONObject("parameters")

/** Refuses unless the request's userId and accessToken name a logged-in user; returns the user id. */
private fun GamebaseServerStub.user(request: JSONObject): String {
    val userId = request.params().optString("userId")
    checkUser(userId, request.params().optString("accessToken"))
    return userId
}

internal fun GamebaseServerStub.installAccountApis() {
    val identities = table("identities")      // provider:identity -> userId
    val withdrawn = table("withdrawn")        // userId -> withdrawal time
    val temporary = table("temporaryWithdrawals") // userId -> grace period date
    val tickets = table("tickets")            // ticket -> (userId, purpose, expiry millis)

    on("idPLogin") { request ->
        val payload = request.getJSONObject("payload")
        val credential = payload.optJSONObject("credential") ?: JSONObject()
        val identity = credential.optString("id_token").ifEmpty { credential.optString("code") }
        if (identity.isEmpty()) throw Refusal(-4010003, "invalid credential")
        val userId = identities.getOrPut("${payload.optString("idPCode")}:$identity") { "U" + UUID.randomUUID().toString().take(8) } as String
        val token = UUID.randomUUID().toString()
        addUser(userId, token)
        val answer = JSONObject().put("userId", userId).put("accessToken", token)
        temporary[userId]?.let { answer.put("temporaryWithdrawalInfo", JSONObject().put("gracePeriodDate", it)) }
        answer
    }
    on("logout") { request ->
        users.remove(user(request))
        JSONObject()
    }
    on("withdraw") { request ->
        val userId = request.params().optString("userId")
        if (withdrawn.containsKey(userId)) throw Refusal(-4100401, "already withdrawn")
        user(request)
        users.remove(userId)
        identities.values.removeAll { it == userId }
        temporary.remove(userId)
        withdrawn[userId] = System.currentTimeMillis()
        JSONObject()
    }
    on("requestTemporaryWithdrawal") { request ->
        val gracePeriodDate = System.currentTimeMillis() + GRACE_PERIOD_MILLIS
        temporary[user(request)] = gracePeriodDate
        JSONObject().put("temporaryWithdrawalInfo", JSONObject().put("gracePeriodDate", gracePeriodDate))
    }
    on("cancelTemporaryWithdrawal") { request ->
        temporary.remove(user(request)) ?: throw Refusal(-4100402, "no temporary withdrawal")
        JSONObject()
    }
    fun issue(userId: String, purpose: String, expiresIn: Int): String {
        val ticket = UUID.randomUUID().toString()
        tickets[ticket] = Triple(userId, purpose, System.currentTimeMillis() + expiresIn * 1000L)
        return ticket
    }
    on("issueShortTermTicket") { request ->
        val params = request.params()
        JSONObject().put("ticket", issue(user(request), params.optString("purpose"), params.optInt("expiresIn")))
    }
    // Gives the user's ticket for the purpose while it is valid, else issues a new one.
    on("requestShortTermTicket") { request ->
        val userId = user(request)
        val purpose = request.params().optString("purpose")
        val valid = tickets.entries.firstOrNull { (_, value) ->
            val (owner, forPurpose, expiry) = value as Triple<*, *, *>
            owner == userId && forPurpose == purpose && expiry as Long > System.currentTimeMillis()
        }?.key
        JSONObject().put("ticket", valid ?: issue(userId, purpose, request.params().optInt("expiresIn")))
    }
}
