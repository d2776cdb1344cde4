/*
 * Holds how push notifications are shown in an immutable object that only its Builder creates;
 * newBuilder() hands out a builder, each setter returns that same builder for chaining, and
 * build() copies its current fields.
 */
package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.ValueObject

/** How push notifications are shown; the icon (drawable) and sound (raw) are resource names. */
class GamebaseNotificationOptions private constructor(
    val isForegroundEnabled: Boolean,
    val isBadgeEnabled: Boolean,
    val priority: Int,
    val smallIconName: String?,
    val soundFileName: String?
) : ValueObject() {

    class Builder internal constructor() {
        private var foreground = false
        /**
         * Badge starts enabled while foreground starts disabled, so an untouched builder builds
         * foreground off, badge on, priority 0 and no icon or sound.
         */
        private var badge = true
        private var priority = 0
        private var smallIconName: String? = null
        private var soundFileName: String? = null

        fun enableForeground(enable: Boolean) = apply { foreground = enable }
        fun enableBadge(enable: Boolean) = apply { badge = enable }
        fun setPriority(priority: Int) = apply { this.priority = priority }
        fun setSmallIconName(name: String) = apply { smallIconName = name }
        fun setSoundFileName(name: String) = apply { soundFileName = name }
        fun build() = GamebaseNotificationOptions(foreground, badge, priority, smallIconName, soundFileName)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
