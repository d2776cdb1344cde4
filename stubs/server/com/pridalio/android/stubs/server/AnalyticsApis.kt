/* Stand-in for the Gamebase server: the analytics APIs of GamebaseServerStub. */
package com.pridalio.android.stubs.server

internal fun GamebaseServerStub.installAnalyticsApis() {
}
