/* Stand-in for the Gamebase server: the terms APIs of GamebaseServerStub. */
package com.pridalio.android.stubs.server

internal fun GamebaseServerStub.installTermsApis() {
}
