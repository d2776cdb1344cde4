package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.observer.ObserverData

/** Told of each observer message (heartbeat, launching, network) the server sends. */
interface ObserverListener {
    fun onObserverData(observerData: ObserverData)
}
