/*
 * Forwards each event of the four listener interfaces it implements to one GamebaseInternalReport,
 * one call per event, adding no filtering or state of its own.
 */
package com.pridalio.android.gamebase.internalreportevent

import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.internal.listeners.CoreDataInitializeListener
import com.pridalio.android.gamebase.internal.listeners.ObserverListener
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener
import com.pridalio.android.gamebase.internal.listeners.SystemInfoListener
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.serverpush.ServerPushData

/** Hands the events of GamebaseListenerRegistry on to the internal report. */
class InternalReportEventListener(private val report: GamebaseInternalReport) :
    SystemInfoListener, CoreDataInitializeListener, ObserverListener, ServerPushListener {

    /**
     * The generic data passes through with its type parameter unchanged; only the report decides
     * what a given payload means.
     */
    override fun <T> onSystemInfoChanged(data: T) = report.onSystemInfoChanged(data)

    override fun <T> onCoreDataInitialized(data: T) = report.onCoreDataInitialized(data)

    /**
     * Observer messages and server pushes reach the report as received.
     */
    override fun onObserverData(observerData: ObserverData) = report.onObserverData(observerData)

    override fun onServerPush(serverPushData: ServerPushData) = report.onServerPush(serverPushData)
}
