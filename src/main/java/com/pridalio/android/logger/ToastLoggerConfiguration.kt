/*
 * Immutable ToastLogger settings made through a Builder from newBuilder(). build() accepts
 * whatever was set, so the empty default key is only rejected later, by ToastLogger.initialize.
 */
package com.pridalio.android.logger

import com.pridalio.android.ServiceZone

/** [ToastLogger]'s app key, service zone and whether it logs crashes. */
class ToastLoggerConfiguration private constructor(
    val appKey: String, val serviceZone: ServiceZone, val isEnabledCrashReporter: Boolean
) {
    class Builder {
        private var appKey = ""
        private var serviceZone = ServiceZone.REAL
        /**
         * On by default, so initialize installs the crash handler unless this is set to false.
         */
        private var enabledCrashReporter = true

        fun setAppKey(appKey: String) = apply { this.appKey = appKey }

        fun setServiceZone(serviceZone: ServiceZone) = apply { this.serviceZone = serviceZone }

        fun setEnabledCrashReporter(enabled: Boolean) = apply { enabledCrashReporter = enabled }

        fun build() = ToastLoggerConfiguration(appKey, serviceZone, enabledCrashReporter)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
