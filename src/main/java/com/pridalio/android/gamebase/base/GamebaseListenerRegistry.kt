package com.pridalio.android.gamebase.base

import com.pridalio.android.gamebase.internal.listeners.CoreDataInitializeListener
import com.pridalio.android.gamebase.internal.listeners.ObserverListener
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener
import com.pridalio.android.gamebase.internal.listeners.SystemInfoListener
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.serverpush.ServerPushData
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Where the SDK's internal events meet their listeners: system info changes, the core's init
 * result, and the server's observer and server push messages. Each listener hears the events of
 * the listener interfaces it implements.
 */
object GamebaseListenerRegistry {
    private val listeners = CopyOnWriteArraySet<Any>()

    @JvmStatic
    fun register(listener: Any) {
        listeners.add(listener)
    }

    @JvmStatic
    fun unregister(listener: Any) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun <T> postSystemInfoChanged(data: T) =
        listeners.filterIsInstance<SystemInfoListener>().forEach { it.onSystemInfoChanged(data) }

    @JvmStatic
    fun <T> postCoreDataInitialized(data: T) =
        listeners.filterIsInstance<CoreDataInitializeListener>().forEach { it.onCoreDataInitialized(data) }

    @JvmStatic
    fun postObserverData(data: ObserverData) =
        listeners.filterIsInstance<ObserverListener>().forEach { it.onObserverData(data) }

    @JvmStatic
    fun postServerPush(data: ServerPushData) =
        listeners.filterIsInstance<ServerPushListener>().forEach { it.onServerPush(data) }
}
