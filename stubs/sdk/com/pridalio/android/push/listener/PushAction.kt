/* Stand-in for the push SDK: the user's action on a push notification. */
package com.pridalio.android.push.listener

import com.pridalio.android.push.message.ToastPushMessage

class PushAction(val actionType: String, val message: ToastPushMessage, val userText: String?)
