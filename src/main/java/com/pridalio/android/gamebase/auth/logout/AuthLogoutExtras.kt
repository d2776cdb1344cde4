/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package com.pridalio.android.gamebase.auth.logout

class AuthLogoutExtras {
}
