package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.serverpush.ServerPushData

/** Told of each server push message. */
interface ServerPushListener {
    fun onServerPush(serverPushData: ServerPushData)
}
