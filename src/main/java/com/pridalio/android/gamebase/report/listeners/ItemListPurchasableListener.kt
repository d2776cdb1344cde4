package com.pridalio.android.gamebase.report.listeners

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/** Told of the result of each query of the purchasable items. */
interface ItemListPurchasableListener {
    fun onItemListPurchasable(iapAppKey: String, purchaseInitSettings: JSONObject?, gbException: GamebaseException?)
}
