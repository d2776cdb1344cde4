/* Stand-in for the Gamebase server: the launching API of GamebaseServerStub. */
package com.pridalio.android.stubs.server

import org.json.JSONObject

/** The app ids the stand-in knows; launching refuses any other. */
const val STUB_APP_ID = "stub-app"

/**
 * Answers getLaunching with the launching JSON kept in state["launching"] (tests may change it):
 * the app's type, languages, terms service and IdP settings, and the internal report's stability.
 */
internal fun GamebaseServerStub.installLaunchingApis() {
    state["launching"] = JSONObject(
        """{"app": {"typeCode": "GAME",
                    "language": {"defaultLanguage": "en", "deviceLanguage": "ko"},
                    "termsService": {"url": "http://127.0.0.1/terms", "show": true},
                    "idP": {"appleid": {"serviceId": "stub.apple.service",
                                       "loginUrl": "http://127.0.0.1/appleid/login"}}},
            "stability": {"appKey": "stub-report-key", "appKeyVersion": 1, "isUseFlag": true,
                          "isUseFlagSpecificUser": false, "logLevel": "WARN"},
            "tcProduct": {"push": {"appKey": "stub-push-key", "pushType": "FCM"},
                          "iap": {"appKey": "stub-iap-key"}}}"""
    )
    on("getLaunching") { request ->
        val appId = request.getJSONObject("header").optString("appId")
        if (appId != STUB_APP_ID) throw Refusal(-4000101, "unknown app $appId")
        JSONObject().put("launching", state["launching"])
    }
}
