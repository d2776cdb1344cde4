package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.protocol.WebSocketRequest

private const val PRODUCT_ID = "gamebase"

/** A request of a logged-in user: its id and access token go in the parameters. */
abstract class UserRequest(
    apiId: String, userId: String, accessToken: String, serverApiVersion: String, appId: String
) : WebSocketRequest(PRODUCT_ID, apiId, serverApiVersion, appId) {
    init {
        parameters["userId"] = userId
        parameters["accessToken"] = accessToken
    }
}

class LogoutRequest(userId: String, accessToken: String, serverApiVersion: String, appId: String) :
    UserRequest("logout", userId, accessToken, serverApiVersion, appId)

class WithdrawRequest(userId: String, accessToken: String, serverApiVersion: String, appId: String) :
    UserRequest("withdraw", userId, accessToken, serverApiVersion, appId)

class TemporaryWithdrawalRequest(userId: String, accessToken: String, serverApiVersion: String, appId: String) :
    UserRequest("requestTemporaryWithdrawal", userId, accessToken, serverApiVersion, appId)

class CancelTemporaryWithdrawalRequest(userId: String, accessToken: String, serverApiVersion: String, appId: String) :
    UserRequest("cancelTemporaryWithdrawal", userId, accessToken, serverApiVersion, appId)

/** Asks for a short-term ticket for the purpose in [info]. */
open class ShortTermTicketRequest(info: ShortTermsTicketRequestInfo, apiId: String = "requestShortTermTicket") :
    UserRequest(apiId, info.userId, info.accessToken, info.serverApiVersion, info.appId) {
    init {
        parameters["purpose"] = info.purpose
        parameters["expiresIn"] = info.expiresIn
    }
}

/** Has a new short-term ticket issued for the purpose in [info]. */
class ShortTermTicketIssueRequest(info: ShortTermsTicketRequestInfo) : ShortTermTicketRequest(info, "issueShortTermTicket")

/** Logs in with the [credential] that the IdP [providerName] gave; the server answers {userId, accessToken}. */
class IdPLoginRequest(providerName: String, credential: Map<String, Any?>, serverApiVersion: String, appId: String) :
    WebSocketRequest(PRODUCT_ID, "idPLogin", serverApiVersion, appId) {
    init {
        payload["idPCode"] = providerName
        payload["credential"] = credential
    }
}
