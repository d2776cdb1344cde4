package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.ValueObject

/** What a game gives Gamebase.initialize: its app, versions, zone and store. */
class GamebaseConfiguration(
    val appId: String,
    val appVersion: String,
    val serverApiVersion: String = "v1.4.0",
    val zoneType: String = "real",
    val storeCode: String = "GG"
) : ValueObject()
