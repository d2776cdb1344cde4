package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/** An item the store sells. itemSeq is -1 when the store's sequence is no number. */
class PurchasableItem : ValueObject() {
    var itemSeq: Long = -1
    var price: Float = 0f
    var currency: String? = null
    var itemName: String? = null
    var marketItemId: String? = null
    var productType: String? = null
    var isActive: Boolean = false
    var localizedPrice: String? = null
    var localizedTitle: String? = null
    var localizedDescription: String? = null
}
