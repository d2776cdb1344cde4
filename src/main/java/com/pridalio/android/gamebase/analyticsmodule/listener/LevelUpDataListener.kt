/*
 * Receives the result of a level-up report: the level and level-up data sent, or the error.
 */
package com.pridalio.android.gamebase.analyticsmodule.listener

import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException

interface LevelUpDataListener : Listener {
    fun onSetLevelUp(userLevel: Int?, levelUpData: LevelUpData?, error: GamebaseException?)
}
