package com.pridalio.android.gamebase.internal.listeners

/** Told when GamebaseSystemInfo sees a change worth reporting. */
interface SystemInfoListener {
    fun <T> onSystemInfoChanged(data: T)
}
