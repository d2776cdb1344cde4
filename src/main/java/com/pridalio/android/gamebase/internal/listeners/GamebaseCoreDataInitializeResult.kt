package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.base.GamebaseException

/** The result of GamebaseCore.initialize, for the CoreDataInitializeListeners. */
class GamebaseCoreDataInitializeResult(
    val configuration: GamebaseConfiguration,
    val gbException: GamebaseException?
)
