package com.pridalio.android.gamebase.request.purchase

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.protocol.WebSocketRequest

/** Asks the server for the app's products in its store: the valid ones and the invalid ones. */
class GamebaseProductsRequest(configuration: GamebaseConfiguration) : WebSocketRequest(
    "purchase", "getProducts", configuration.serverApiVersion, configuration.appId
) {
    init {
        parameters["storeCode"] = configuration.storeCode
    }
}
