/*
 * Holds the version string that AppleIdAdapter reports and logs.
 */
package com.pridalio.android.gamebase.auth.appleid

internal object AppleIdInfo {
    const val VERSION = "2.42.1"
}
