/*
 * Builds the analytics WebSocket requests. The base class copies the user's id and token into the
 * parameters, and the app version, IdP codes and game user data into the payload. Each subclass
 * names its API and may add one more payload entry.
 */
package com.pridalio.android.gamebase.analyticsmodule.request

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.protocol.WebSocketRequest

/** An analytics request: the user and token go in the parameters, the app and user data in the payload. */
abstract class AnalyticsRequest(apiId: String, baseInfo: AnalyticsBaseInfo, gameUserData: GameUserData?) :
    WebSocketRequest("analytics", apiId, baseInfo.serverApiVersion, baseInfo.appId) {
    /**
     * AnalyticsBaseInfo is read only here, once per request, so a later setUserId or
     * setAccessToken does not reach a request already built.
     */
    init {
        parameters["userId"] = baseInfo.getUserId()
        parameters["accessToken"] = baseInfo.getAccessToken()
        payload["appVersion"] = baseInfo.appVersion
        payload["idPCode"] = baseInfo.getIdPCode()
        payload["thirdIdPCode"] = baseInfo.getThirdIdPCode()
        payload["gameUserData"] = gameUserData
    }
}

class SetGameUserDataRequest(gameUserData: GameUserData, baseInfo: AnalyticsBaseInfo) :
    AnalyticsRequest("setGameUserData", baseInfo, gameUserData)

class SetLevelUpDataRequest(levelUpData: LevelUpData, gameUserData: GameUserData, baseInfo: AnalyticsBaseInfo) :
    AnalyticsRequest("setLevelUpData", baseInfo, gameUserData) {
    /**
     * Runs after the base init, so levelUpData sits beside the shared payload entries.
     */
    init {
        payload["levelUpData"] = levelUpData
    }
}

/**
 * gameUserData may be null here, unlike in the other requests, and the payload's gameUserData is
 * then null.
 */
class CompletePurchaseRequest(paymentSeq: String, gameUserData: GameUserData?, baseInfo: AnalyticsBaseInfo) :
    AnalyticsRequest("completePurchase", baseInfo, gameUserData) {
    init {
        payload["paymentSeq"] = paymentSeq
    }
}
