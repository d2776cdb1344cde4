package com.pridalio.android.gamebase.internal.listeners

/** Told of the result of GamebaseCore's initialization. */
interface CoreDataInitializeListener {
    fun <T> onCoreDataInitialized(data: T)
}
