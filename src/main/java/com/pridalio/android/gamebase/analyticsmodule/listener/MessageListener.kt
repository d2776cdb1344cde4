/*
 * Receives a message string, which may be null.
 */
package com.pridalio.android.gamebase.analyticsmodule.listener

interface MessageListener : Listener {
    fun onMessage(message: String?)
}
