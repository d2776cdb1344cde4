/*
 * Builds the getLaunching request of the launching API from the configuration's API version and
 * app id, then adds app version, zone, store, device language and SDK version as parameters.
 */
package com.pridalio.android.gamebase.launching.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.protocol.WebSocketRequest

/** Asks the server for the launching info of the app, its zone and store. */
internal class LaunchingRequest(configuration: GamebaseConfiguration) : WebSocketRequest(
    "launching", "getLaunching", configuration.serverApiVersion, configuration.appId
) {
    /**
     * Values are read once, when the request is built.
     */
    init {
        parameters["appVersion"] = configuration.appVersion
        parameters["zoneType"] = configuration.zoneType
        parameters["storeCode"] = configuration.storeCode
        parameters["deviceLanguage"] = GamebaseSystemInfo.deviceLanguageCode
        parameters["sdkVersion"] = Gamebase.getSDKVersion()
    }
}
