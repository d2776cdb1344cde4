/* Stand-in for the push SDK: how a notification is shown (foreground, badge, priority, icon, sound). */
package com.pridalio.android.push.notification

import android.content.Context
import android.net.Uri

class ToastNotificationOptions private constructor(
    val isForegroundEnabled: Boolean,
    val isBadgeEnabled: Boolean,
    val priority: Int,
    val smallIcon: Int,
    private val soundUri: String?
) {
    /** android.resource://<package>/<raw resource id> */
    val sound: Uri? get() = soundUri?.let { Uri.parse(it) }

    fun buildUpon() = Builder(this)

    class Builder internal constructor(options: ToastNotificationOptions) {
        private var foreground = options.isForegroundEnabled
        private var badge = options.isBadgeEnabled
        private var priority = options.priority
        private var smallIcon = options.smallIcon
        private var soundUri = options.soundUri

        fun enableForeground(enable: Boolean) = apply { foreground = enable }
        fun enableBadge(enable: Boolean) = apply { badge = enable }
        fun setPriority(priority: Int) = apply { this.priority = priority }
        fun setSmallIcon(resId: Int) = apply { smallIcon = resId }
        fun setSound(context: Context, resId: Int) = apply { soundUri = "android.resource://${context.packageName}/$resId" }
        fun build() = ToastNotificationOptions(foreground, badge, priority, smallIcon, soundUri)
    }

    companion object {
        @JvmStatic
        fun newDefaultOptions() = ToastNotificationOptions(false, true, 0, 0, null)
    }
}
