/* Stand-in for the push SDK: the result of a ToastPush call; code 0 is success. */
package com.pridalio.android.push

class PushResult(val code: Int, val message: String?, val cause: Throwable? = null) {
    val isSuccess: Boolean get() = code == 0
}
