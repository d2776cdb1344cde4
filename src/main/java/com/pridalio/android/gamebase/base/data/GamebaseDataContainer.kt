package com.pridalio.android.gamebase.base.data

import com.pridalio.android.gamebase.base.ValueObject

/** Data handed to a game as the JSON text [json], e.g. the terms view result {"isTermsUIOpened":true,...}. */
class GamebaseDataContainer(val json: String) : ValueObject() {
    override fun toJsonString(): String = json
}
