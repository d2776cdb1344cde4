/*
 * Receives the result of setting the game user data: the level and data sent, or the error.
 */
package com.pridalio.android.gamebase.analyticsmodule.listener

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.base.GamebaseException

interface GameUserDataListener : Listener {
    fun onSetGameUserData(userLevel: Int?, gameUserData: GameUserData?, error: GamebaseException?)
}
