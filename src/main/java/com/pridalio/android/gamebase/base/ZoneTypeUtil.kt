package com.pridalio.android.gamebase.base

/** Tells the zone type names "alpha", "beta" and "real" apart, ignoring case. */
object ZoneTypeUtil {
    @JvmStatic fun isAlphaZone(zoneType: String?): Boolean = "alpha".equals(zoneType, ignoreCase = true)
    @JvmStatic fun isBetaZone(zoneType: String?): Boolean = "beta".equals(zoneType, ignoreCase = true)
}
