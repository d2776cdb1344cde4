/* Stand-in for the push SDK: what the user agreed to receive (notifications, ads, ads at night). */
package com.pridalio.android.push

class ToastPushAgreement private constructor(
    private val notifications: Boolean,
    private val advertisements: Boolean,
    private val nightAdvertisements: Boolean
) {
    fun allowNotifications() = notifications
    fun allowAdvertisements() = advertisements
    fun allowNightAdvertisements() = nightAdvertisements

    class Builder internal constructor(private val notifications: Boolean) {
        private var advertisements = false
        private var nightAdvertisements = false

        fun setAllowAdvertisements(allow: Boolean) = apply { advertisements = allow }
        fun setAllowNightAdvertisements(allow: Boolean) = apply { nightAdvertisements = allow }
        fun build() = ToastPushAgreement(notifications, advertisements, nightAdvertisements)
    }

    companion object {
        @JvmStatic
        fun newBuilder(allowNotifications: Boolean) = Builder(allowNotifications)
    }
}
