package com.pridalio.android.gamebase.observer

import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/** A module that the core tells each time it gets launching info. */
abstract class LaunchingInfoObserver {
    abstract fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo)
}
