package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.ValueObject

/** A product the Gamebase server sells through a store item (marketItemId). */
class GamebaseProduct : ValueObject() {
    var gamebaseProductId: String? = null
    var itemSeq: Long? = null
    var marketItemId: String? = null
    var productName: String? = null
    var productType: String? = null
    var isActive: Boolean = false
}

/** The server's answer to a product list request. */
class GamebaseProductListResponse : ValueObject() {
    var products: List<GamebaseProduct>? = null
    var invalidProducts: List<GamebaseProduct>? = null

    companion object {
        fun fromJson(json: String): GamebaseProductListResponse? = ValueObject.fromJson(json, GamebaseProductListResponse::class.java)
    }
}

/** The server's answer to a single product request. */
class GamebaseProductResponse : ValueObject() {
    var product: GamebaseProduct? = null

    companion object {
        fun fromJson(json: String): GamebaseProductResponse? = ValueObject.fromJson(json, GamebaseProductResponse::class.java)
    }
}
