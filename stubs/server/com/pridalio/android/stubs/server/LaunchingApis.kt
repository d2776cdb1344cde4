/* Stand-in for the Gamebase server: the launching APIs of GamebaseServerStub. */
package com.pridalio.android.stubs.server

internal fun GamebaseServerStub.installLaunchingApis() {
}
