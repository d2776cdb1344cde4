/*
 * Stand-in for the Gamebase server: the purchase APIs of GamebaseServerStub. They answer from the
 * product catalogue kept in state["products"] (tests may change it); each product names the store
 * item (marketItemId) of the billing SDK stand-in that sells it.
 */
package com.pridalio.android.stubs.server

import org.json.JSONArray
import org.json.JSONObject

internal fun GamebaseServerStub.installPurchaseApis() {
    state["products"] = JSONArray(
        """[{"gamebaseProductId": "gems", "itemSeq": 1001, "marketItemId": "gem_pack", "productName": "Gems",
             "productType": "CONSUMABLE", "isActive": true},
            {"gamebaseProductId": "pass", "itemSeq": 1002, "marketItemId": "month_pass", "productName": "Pass",
             "productType": "AUTO_RENEWABLE", "isActive": true},
            {"gamebaseProductId": "old", "itemSeq": 1003, "marketItemId": "old_pack", "productName": "Old",
             "productType": "CONSUMABLE", "isActive": false}]"""
    )
    fun products(where: (JSONObject) -> Boolean): JSONArray {
        val all = state["products"] as JSONArray
        return JSONArray((0 until all.length()).map { all.getJSONObject(it) }.filter(where))
    }
    on("getProducts") {
        JSONObject().put("products", products { it.optBoolean("isActive") })
            .put("invalidProducts", products { !it.optBoolean("isActive") })
    }
    on("getProduct") { request ->
        val id = request.getJSONObject("parameters").optString("gamebaseProductId")
        JSONObject().putOpt("product", products { it.optString("gamebaseProductId") == id }.optJSONObject(0))
    }
    on("getProductsByMarketItemId") { request ->
        val id = request.getJSONObject("parameters").optString("marketItemId")
        JSONObject().put("products", products { it.optString("marketItemId") == id })
    }
}
