package com.pridalio.android

/** The service zone of a pridalio SDK: ALPHA, BETA or REAL. */
enum class ServiceZone {
    ALPHA, BETA, REAL;

    companion object {
        /** The zone named [value] (its enum name), or [defaultZone] when there is none. */
        @JvmStatic
        fun toServiceZone(value: String?, defaultZone: ServiceZone): ServiceZone =
            values().firstOrNull { it.name == value } ?: defaultZone
    }
}
