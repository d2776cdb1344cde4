/* Stand-in for the Gamebase server: the purchase APIs of GamebaseServerStub. */
package com.pridalio.android.stubs.server

internal fun GamebaseServerStub.installPurchaseApis() {
}
