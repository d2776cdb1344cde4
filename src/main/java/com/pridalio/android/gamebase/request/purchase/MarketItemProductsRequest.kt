package com.pridalio.android.gamebase.request.purchase

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.protocol.WebSocketRequest

/** Asks the server for the products sold as one store item. */
class MarketItemProductsRequest(configuration: GamebaseConfiguration, marketItemId: String) : WebSocketRequest(
    "purchase", "getProductsByMarketItemId", configuration.serverApiVersion, configuration.appId
) {
    init {
        parameters["storeCode"] = configuration.storeCode
        parameters["marketItemId"] = marketItemId
    }
}
