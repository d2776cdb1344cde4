/*
 * Holds a logger's app key and service zone and is made only through its Builder.
 */
package com.pridalio.android.logger

import com.pridalio.android.ServiceZone

/** A logger's app key and service zone. */
class LoggerConfiguration private constructor(val appKey: String, val serviceZone: ServiceZone) {

    class Builder {
        /**
         * LoggerManager.newLogger rejects this empty default key.
         */
        private var appKey = ""
        private var serviceZone = ServiceZone.REAL

        fun setAppKey(appKey: String) = apply { this.appKey = appKey }

        fun setServiceZone(serviceZone: ServiceZone) = apply { this.serviceZone = serviceZone }

        fun build() = LoggerConfiguration(appKey, serviceZone)
    }
}
