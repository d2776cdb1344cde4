/*
 * Adapts the TOAST Push SDK to Gamebase's push interface: results and errors are turned into
 * Gamebase types, delivered through callbacks. initialize must run first because it stores the
 * configuration builder that every other call reads. It also checks, by reflection, that the
 * matching per-type adapter object agrees with the SDK version. queryPush, queryTokenInfo,
 * registerToken and unregisterToken each rebuild the configuration from that builder and
 * re-initialize ToastPush before doing their work. Each then maps the SDK's PushResult to a
 * GamebaseException. Before that rebuild, registerToken also sets the language on the builder and
 * may store the notification options.
 */
package com.pridalio.android.gamebase.push.toastpush

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.reportIfAvailable
import com.pridalio.android.gamebase.reportVersionMismatched
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ZoneTypeUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.Pushable
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.base.u.NameFormatter
import com.pridalio.android.gamebase.push.toGamebaseNotificationOptions
import com.pridalio.android.gamebase.push.toGamebasePushTokenInfo
import com.pridalio.android.gamebase.push.toToastNotificationOptions
import com.pridalio.android.push.PushResult
import com.pridalio.android.push.ToastPush
import com.pridalio.android.push.ToastPushAgreement
import com.pridalio.android.push.ToastPushConfiguration
import com.pridalio.android.push.TokenInfo
import com.pridalio.android.push.notification.ToastNotification
import com.pridalio.android.push.notification.ToastNotificationOptions

@Keep
class PushAdapter(private val pushType: String) : GamebaseToastPushable {
    
    /**
     * Set only by initialize. While it is null, build() is skipped and every query or register
     * call fails with "configuration is null".
     */
    private var toastConfigBuilder: ToastPushConfiguration.Builder? = null
    
    /**
     * Guards the two null cases so that ToastPush.initialize is reached only with a push type and
     * a built configuration.
     */
    private fun initializeToastPush(pushType: String?, configuration: ToastPushConfiguration?): GamebaseException? {
        Logger.v(TAG, "ToastPush.initialize($pushType, $configuration)")
        if (pushType == null) {
            return GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                5999,
                "pushType is null"
            )
        }
        if (configuration == null) {
            return GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                5999,
                "configuration is null"
            )
        }
        ToastPush.initialize(pushType, configuration)
        return null
    }
    
    /**
     * Builds the message as name(code) : message. A code outside the table leaves the name empty,
     * so code 200 with message x gives "(200) : x". The SDK error is wrapped as the cause of a
     * PUSH_EXTERNAL_LIBRARY_ERROR.
     */
    private fun toGamebaseException(pushResult: PushResult): GamebaseException {
        var errorCodeName = ""
        val resultCode = pushResult.code
        when (resultCode) {
            0 -> errorCodeName = "OK"
            100 -> errorCodeName = "NOT_INITIALIZE"
            101 -> errorCodeName = "PROVIDER_SDK_ERROR"
            102 -> errorCodeName = "USER_ID_NOT_REGISTERED"
            103 -> errorCodeName = "UNSUPPORTED_PUSH_TYPE"
            104 -> errorCodeName = "API_SERVER_ERROR"
            105 -> errorCodeName = "TOKEN_NOT_REGISTERED"
        }
        val errorMessage = "$errorCodeName($resultCode) : ${pushResult.message}"
        val cause = pushResult.cause
        var exception: GamebaseException? = null
        // With a cause, that cause is kept inside the wrapped SDK exception. Without one, the
        // branch below builds the same error without it.
        if (cause != null) {
            exception = GamebaseError.newError(
                DOMAIN,
                GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
                GamebaseException("TOAST Push SDK", resultCode, errorMessage, cause)
            )
        }
        if (exception == null) {
            exception = GamebaseError.newError(
                DOMAIN,
                GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
                GamebaseException("TOAST Push SDK", resultCode, errorMessage)
            )
        }
        return exception
    }
    
    /**
     * Starts from the options stored in ToastNotification, or from new defaults when none are
     * stored. It passes them through buildUpon().build() and then converts them to the Gamebase
     * form.
     */
    override fun getNotificationOptions(context: Context): GamebaseNotificationOptions {
        val options = (ToastNotification.getDefaultOptions(context)
            ?: ToastNotificationOptions.newDefaultOptions()).buildUpon().build()
        return toGamebaseNotificationOptions(options, context)
    }
    
    override fun initialize(
        activity: Activity,
        gamebasePushInitSettings: GamebaseToastPushInitSettings
    ): GamebaseException? {
        Logger.d(TAG, "initialize(" + gamebasePushInitSettings.appKey + ")")
        val zoneType = gamebasePushInitSettings.zoneType
        // Alpha and beta zones map to their service zones. Any zone that neither check accepts
        // goes to REAL.
        val serviceZone = if (ZoneTypeUtil.isAlphaZone(zoneType)) {
            ServiceZone.ALPHA
        } else if (ZoneTypeUtil.isBetaZone(zoneType)) {
            ServiceZone.BETA
        } else {
            ServiceZone.REAL
        }
        // Only the app key and zone are set here. registerToken adds the language later on the
        // same builder.
        toastConfigBuilder = ToastPushConfiguration.newBuilder(activity, gamebasePushInitSettings.appKey)
            .setServiceZone(serviceZone)
        
        // Check SDK Version
        val toastSdkVersion = Gamebase.getSDKVersion()
        try {
            val pushType = gamebasePushInitSettings.pushType
            // For pushType FCM this forms the name of the PushFcm object's class in the fcm
            // package, assuming the capitalizer upper-cases the first letter.
            val capPushType = NameFormatter.Default.capitalize(pushType.lowercase())
            val fullPushAdapterName = "com.pridalio.android.gamebase.push." + pushType.lowercase() + ".Push" +
                capPushType
            // A Kotlin object keeps its singleton in a static INSTANCE field, so reading it with a
            // null receiver returns the object.
            val fieldInstance = Class.forName(fullPushAdapterName)
                .getDeclaredField("INSTANCE")
            fieldInstance.isAccessible = true
            val pushInstance = fieldInstance[null] as Pushable
            
            // Check Metadata
            val mdException = pushInstance.validate(activity.applicationContext)
            // A failed resource check is only reported; initialization continues.
            if (mdException != null) {
                reportIfAvailable("Check Push Adapter Validate", mdException.message, mdException)
            }
            val adapterVersion = pushInstance.adapterVersion
            // The comparison ignores case. A mismatch returns an error with code 1 and skips the
            // check below.
            if (!toastSdkVersion.equals(adapterVersion, ignoreCase = true)) {
                val message = String.format(
                    "Gamebase.getSDKVersion(%s)" +
                        " != " +
                        "Push%s.getAdapterVersion(%s)",
                    toastSdkVersion,
                    capPushType,
                    adapterVersion
                )
                val exception = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    1,
                    message
                )
                Logger.w(TAG, message)
                reportVersionMismatched("Check Push Adapter Version(Push$capPushType)", message)
                return exception
            }
        } catch (ignore: Exception) {
        }
        // Reached when the versions match, or when any exception in the reflective block (class
        // not found, wrong type) was ignored. The SDK version must also equal this adapter's own
        // version string.
        if (!toastSdkVersion.equals("2.42.1", ignoreCase = true)) {
            val message = String.format(
                "Gamebase.getSDKVersion(%s)" + " != PushAdapter(%s)",
                toastSdkVersion,
                "2.42.1"
            )
            val exception = GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                1,
                message
            )
            Logger.w(TAG, message)
            reportVersionMismatched("Check Push Adapter Version(PushAdapter)", message)
            return exception
        }
        return null
    }
    
    override fun queryPush(
        activity: Activity,
        callback: (PushConfiguration?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "queryPush()")
        // Re-initializes ToastPush with a freshly built configuration on every call, so a change
        // made on the builder applies here.
        val initializationException = initializeToastPush(pushType, toastConfigBuilder?.build())
        if (initializationException != null) {
            Logger.w(TAG, "queryPush failed : $initializationException")
            callback(null /*gamebasePushConfiguration*/, initializationException)
            return
        }
        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        ToastPush.queryTokenInfo(activity) { pushResult: PushResult, tokenInfo: TokenInfo? ->
            val gamebasePushConfiguration: PushConfiguration
            // There are three outcomes: success with token info, success without it (an error), or
            // failure mapped through toGamebaseException. Each ends in exactly one callback.
            if (pushResult.isSuccess && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                // Copies the agreement flags for notifications, advertisements and night
                // advertisements, plus the token's language, into a PushConfiguration.
                gamebasePushConfiguration = PushConfiguration(
                    tokenInfo.agreement.allowNotifications(),
                    tokenInfo.agreement.allowAdvertisements(),
                    tokenInfo.agreement.allowNightAdvertisements(),
                    tokenInfo.language
                )
                callback(gamebasePushConfiguration, null /*e*/)
                return@queryTokenInfo
            } else if (pushResult.isSuccess) {
                val ex = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
                    "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                )
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback(null /*gamebasePushConfiguration*/, ex)
                return@queryTokenInfo
            }
            val exception = toGamebaseException(pushResult)
            Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $exception")
            callback(null /*gamebasePushConfiguration*/, exception)
        }
    }
    
    override fun queryTokenInfo(
        activity: Activity,
        callback: (GamebasePushTokenInfo?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "queryTokenInfo()")
        val initializationException = initializeToastPush(pushType, toastConfigBuilder?.build())
        if (initializationException != null) {
            Logger.w(TAG, "queryTokenInfo failed : $initializationException")
            callback(null /*gamebasePushTokenInfo*/, initializationException)
            return
        }
        Logger.v(TAG, "ToastPush.queryTokenInfo()")
        ToastPush.queryTokenInfo(activity) { pushResult: PushResult, tokenInfo: TokenInfo? ->
            val gamebasePushTokenInfo: GamebasePushTokenInfo
            if (pushResult.isSuccess && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                // Uses the same three outcomes as queryPush, but returns the whole token info
                // converted by toGamebasePushTokenInfo.
                gamebasePushTokenInfo = toGamebasePushTokenInfo(tokenInfo)
                callback(gamebasePushTokenInfo, null /*e*/)
                return@queryTokenInfo
            } else if (pushResult.isSuccess) {
                val ex = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
                    "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                )
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback(null /*gamebasePushTokenInfo*/, ex)
                return@queryTokenInfo
            }
            val exception = toGamebaseException(pushResult)
            Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $exception")
            callback(null /*gamebasePushTokenInfo*/, exception)
        }
    }
    
    override fun registerToken(
        activity: Activity,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        callback: (GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "registerToken($pushConfiguration)")
        // A null or empty display language in the configuration falls back to Gamebase's display
        // language code.
        val pushLanguageCode = if (pushConfiguration.displayLanguageCode.isNullOrEmpty())
            Gamebase.getDisplayLanguageCode()
        else
            pushConfiguration.displayLanguageCode
        // This is set before the build below, so the language is part of the configuration passed
        // to ToastPush.initialize.
        toastConfigBuilder?.setLanguage(pushLanguageCode)
        val initializationException = initializeToastPush(pushType, toastConfigBuilder?.build())
        if (initializationException != null) {
            Logger.w(TAG, "registerToken failed : $initializationException")
            callback(initializationException)
            return
        }
        if (notificationOptions != null) {
            // The options are saved in encrypted preferences as their toString text. They are then
            // made the SDK's default, which getNotificationOptions later reads.
            PreferencesUtil.putEncryptedString(
                "gamebase.push.notification.options",
                notificationOptions.toString()
            )
            val toastNotificationOptions = toToastNotificationOptions(
                notificationOptions,
                activity.applicationContext
            )
            ToastNotification.setDefaultOptions(activity.applicationContext, toastNotificationOptions)
        }
        val pushEnabled = pushConfiguration.pushEnabled
        val adAgreement = pushConfiguration.adAgreement
        val adAgreementNight = pushConfiguration.adAgreementNight
        Logger.v(TAG, "ToastPush.registerToken($pushEnabled, $adAgreement, $adAgreementNight)")
        // Push enablement is the base of the agreement; the two advertisement flags are layered on
        // top.
        val toastPushAgreement = ToastPushAgreement.newBuilder(pushEnabled)
            .setAllowAdvertisements(adAgreement)
            .setAllowNightAdvertisements(adAgreementNight)
            .build()
        // The catch handles only exceptions thrown while starting the registration. Failures
        // reported through the callback go through toGamebaseException instead.
        try {
            ToastPush.registerToken(activity, toastPushAgreement) { pushResult: PushResult, tokenInfo: TokenInfo? ->
                if (pushResult.isSuccess) {
                    Logger.d(TAG, "registerToken.onRegister() is succeeded : $tokenInfo")
                    callback(null /*e*/)
                    return@registerToken
                }
                val exception = toGamebaseException(pushResult)
                Logger.w(TAG, "registerToken.onRegister() is failed : $exception")
                callback(exception)
            }
        } catch (e: Exception) {
            val ex = GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
                "Unexpected Exception",
                e
            )
            Logger.w(TAG, "registerToken.onRegister() is failed : $ex")
            callback(ex)
        }
    }
    
    override fun unregisterToken(
        activity: Activity,
        callback: (String?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "unregisterToken()")
        val initializationException = initializeToastPush(pushType, toastConfigBuilder?.build())
        if (initializationException != null) {
            Logger.w(TAG, "unregisterToken failed : $initializationException")
            callback(null /*token*/, initializationException)
            return
        }
        Logger.v(TAG, "ToastPush.unregisterToken()")
        // On success the callback receives the token the SDK reports, which may be null. On
        // failure the token is always null.
        ToastPush.unregisterToken(activity) { pushResult: PushResult, token: String? ->
            if (pushResult.isSuccess) {
                Logger.d(TAG, "unregisterToken.onUnregister() is succeeded : $token")
                callback(token, null /*e*/)
                return@unregisterToken
            }
            val exception = toGamebaseException(pushResult)
            Logger.w(TAG, "unregisterToken.onUnregister() is failed : $exception")
            callback(null /*token*/, exception)
        }
    }
    
    companion object {
        private const val TAG = "PushAdapter"
        /**
         * DOMAIN tags the errors this class creates, while TAG is only for log lines.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.toastpush.PushAdapter"
    }
}
