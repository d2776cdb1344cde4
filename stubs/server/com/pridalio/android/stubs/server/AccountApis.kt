/* Stand-in for the Gamebase server: the account APIs of GamebaseServerStub. */
package com.pridalio.android.stubs.server

internal fun GamebaseServerStub.installAccountApis() {
}
