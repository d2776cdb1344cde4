/*
 * A callback for push registration results that hands back the init settings, push configuration
 * and optional notification options, along with any exception.
 */
package com.pridalio.android.gamebase.pushreport.listeners

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions

/** Told of the result of each push registration. */
interface PushRegisterListener {
    /**
     * The Kotlin types keep the settings and configuration non-null; only the notification options
     * and the exception may be null.
     */
    fun onPushRegister(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        gbException: GamebaseException?
    )
}
