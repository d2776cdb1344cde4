/* Stand-in for the push SDK: a received push message. */
package com.pridalio.android.push.message

class ToastPushMessage(
    val messageId: String,
    val title: String?,
    val body: String?,
    val extras: Map<String, String>
)
