/*
 * Translates push SDK messages, actions, agreements and token info into Gamebase push models, and
 * converts notification options in both directions. Messages and actions are first built as JSON
 * objects whose text is handed to the Gamebase from() parsers, and toPushAction nests the output
 * of toPushMessage. On the Gamebase side, notification icons and sounds are carried as resource
 * names; on the SDK side they are resource ids. These are resolved through ResourceUtil with the
 * given Context. A name or id that cannot be resolved leaves the matching builder setting
 * unchanged.
 */
package com.pridalio.android.gamebase.push

import android.content.Context

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ResourceUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAgreement
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.event.data.PushAction
import com.pridalio.android.gamebase.event.data.PushMessage
import com.pridalio.android.push.ToastPushAgreement
import com.pridalio.android.push.TokenInfo
import com.pridalio.android.push.message.ToastPushMessage
import com.pridalio.android.push.notification.ToastNotification
import com.pridalio.android.push.notification.ToastNotificationOptions

import java.util.HashMap

import org.json.JSONObject

/**
 * toastPushMessage -> pushMessageJson 변환
 *
 * @param toastPushMessage ToastPush 'ToastPushMessage'
 * @param extras 추가 할 extra 정보
 * @return PushMessage Push Message
 */
fun toPushMessage(toastPushMessage: ToastPushMessage, extras: Map<String, Any?> = HashMap()): PushMessage? {
    // A LinkedHashMap keeps insertion order, so the serialized extras list the SDK keys first.
    val allExtras = LinkedHashMap<String, Any?>()

    // ToastPush에서 전달 받은 extra 데이터를 추가하고, 사용자가 지정한 정보를 추가한다.
    allExtras.putAll(toastPushMessage.extras)
    // Because the caller's extras are added second, they replace any SDK extra with the same key.
    allExtras.putAll(extras)

    // pushMessageJson 생성
    val jsonObject = JSONObject()
    jsonObject.put("id", toastPushMessage.messageId)
    toastPushMessage.title?.let {
        jsonObject.put("title", it)
    }
    toastPushMessage.body?.let {
        jsonObject.put("body", it)
    }
    // Extras are stored as a JSON string rather than as a nested object.
    jsonObject.put("extras", JsonUtil.toJSONString(allExtras))

    // The nullable result comes straight from PushMessage.from.
    return PushMessage.from(jsonObject.toString())
}

/**
 * toastPushAction -> pushActionJson 변환
 *
 * @param toastPushAction ToastPush 'PushAction'
 * @return PushAction Push Action
 */
fun toPushAction(toastPushAction: com.pridalio.android.push.listener.PushAction): PushAction? {
    val jsonObject = JSONObject()
    jsonObject.put("actionType", toastPushAction.actionType.toString())
    toPushMessage(toastPushAction.message)?.let {
        // The message is parsed again from its toString() text so that it nests as a JSON object.
        // When toPushMessage gives null, the message key is left out.
        jsonObject.put("message", JSONObject(it.toString()))
    }
    toastPushAction.userText?.let {
        jsonObject.put("userText", it)
    }

    return PushAction.from(jsonObject.toString())
}

/**
 * ToastPushAgreement -> GamebasePushAgreement 변환
 *
 * @param toastPushAgreement ToastPush 'ToastPushAgreement'
 * @return GamebasePushAgreement Gamebase 'GamebasePushAgreement'
 */
fun toGamebasePushAgreement(toastPushAgreement: ToastPushAgreement): GamebasePushAgreement {
    return GamebasePushAgreement(
        toastPushAgreement.allowNotifications(),
        toastPushAgreement.allowAdvertisements(),
        toastPushAgreement.allowNightAdvertisements()
    )
}

/**
 * TokenInfo -> GamebasePushTokenInfo 변환
 *
 * @param tokenInfo ToastPush 'TokenInfo'
 * @return GamebasePushTokenInfo Gamebase 'GamebasePushTokenInfo'
 */
fun toGamebasePushTokenInfo(tokenInfo: TokenInfo): GamebasePushTokenInfo {
    // The activation time is passed as its toString() text, and the agreement is converted through
    // toGamebasePushAgreement.
    return GamebasePushTokenInfo(
        tokenInfo.pushType,
        tokenInfo.token,
        tokenInfo.userId,
        tokenInfo.country,
        tokenInfo.timeZone,
        tokenInfo.activatedDateTime.toString(),
        tokenInfo.language,
        toGamebasePushAgreement(tokenInfo.agreement)
    )
}

private fun getResourceNameFromId(resId: Int, context: Context): String? {
    return ResourceUtil.getResourceName(context, resId)
}

fun toGamebaseNotificationOptions(notificationOptions: ToastNotificationOptions, context: Context): GamebaseNotificationOptions {
    val builder = GamebaseNotificationOptions.newBuilder()
        .enableForeground(notificationOptions.isForegroundEnabled)
        .enableBadge(notificationOptions.isBadgeEnabled)
        .setPriority(notificationOptions.priority)

    // If ResourceUtil cannot name the small icon id, the builder's small icon stays unset.
    val smallIconResName = getResourceNameFromId(notificationOptions.smallIcon, context)
    if (smallIconResName != null) {
        builder.setSmallIconName(smallIconResName)
    }

    // The sound URI path holds the raw resource id.
    notificationOptions.sound?.path?.let {
        // For example, a path of /123 becomes 123. If the path is not all digits once slashes are
        // removed, toInt throws NumberFormatException, and nothing in this function catches it.
        val soundFileResId = it.replace("/", "").toInt()
        val soundFileResName = getResourceNameFromId(soundFileResId, context)
        if (soundFileResName != null) {
            builder.setSoundFileName(soundFileResName)
        }
    }

    return builder.build()
}

/**
 * Any exception, including the one from resName!! when the name is null, becomes 0, which the
 * callers treat as not found.
 */
private fun getResourceId(resName: String?, context: Context, type: String): Int {
    return try {
        ResourceUtil.getResourceId(context, resName!!, type)
    } catch (e: Exception) {
        0
    }
}

fun toToastNotificationOptions(notificationOptions: GamebaseNotificationOptions, context: Context): ToastNotificationOptions {
    // Starts from the stored default options when ToastNotification returns some, otherwise from
    // fresh defaults. Settings not overridden below keep those default values.
    val defaultOptions = ToastNotification.getDefaultOptions(context)
        ?: ToastNotificationOptions.newDefaultOptions()

    val builder = defaultOptions.buildUpon()
        .enableForeground(notificationOptions.isForegroundEnabled)
        .enableBadge(notificationOptions.isBadgeEnabled)
        .setPriority(notificationOptions.priority)

    notificationOptions.smallIconName?.let {
        if (it.isNotEmpty()) {
            // Icons are looked up as drawable resources. An empty name or a result of 0 keeps the
            // default icon.
            val resId = getResourceId(it, context, "drawable")
            if (resId != 0) {
                builder.setSmallIcon(resId)
            }
        }
    }

    notificationOptions.soundFileName?.let {
        if (it.isNotEmpty()) {
            // Sounds are looked up as raw resources, and setSound also takes the context. An empty
            // name or a result of 0 keeps the default sound.
            val resId = getResourceId(it, context, "raw")
            if (resId != 0) {
                builder.setSound(context, resId)
            }
        }
    }

    return builder.build()
}
