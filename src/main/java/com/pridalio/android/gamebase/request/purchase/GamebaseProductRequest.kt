package com.pridalio.android.gamebase.request.purchase

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.protocol.WebSocketRequest

/** Asks the server for one product by its Gamebase product id. */
class GamebaseProductRequest(configuration: GamebaseConfiguration, gamebaseProductId: String) : WebSocketRequest(
    "purchase", "getProduct", configuration.serverApiVersion, configuration.appId
) {
    init {
        parameters["storeCode"] = configuration.storeCode
        parameters["gamebaseProductId"] = gamebaseProductId
    }
}
