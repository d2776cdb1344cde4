package com.pridalio.android.gamebase.launching.listeners

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/** A module that GamebaseCore tells of each launching result, the failed ones included. */
interface ImplGamebaseServiceLauncher {
    fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo)

    fun onGetLaunchingFailed(gbException: GamebaseException)
}
