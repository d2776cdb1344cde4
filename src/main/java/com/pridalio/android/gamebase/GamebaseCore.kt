/*
 * Keeps the SDK's state in one process-wide instance. initialize opens a web socket to the server
 * address setting and sends the launching request; only when it succeeds are the analytics, terms
 * and IAP modules created, joined to the internal report as listeners, and isInitialized set.
 * login and registerPush fail with NOT_INITIALIZED until then. login goes through the IdP
 * provider, then the server, and stores the token it gets, which logout, withdraw and the
 * temporary withdrawal calls need, failing with NOT_LOGGED_IN without it. Logout and withdraw end
 * the session only when the server call succeeds.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.auth.IdPProviderImpl
import com.pridalio.android.gamebase.auth.appleid.AppleIdAdapter
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.gbCancelTemporaryWithdrawal
import com.pridalio.android.gamebase.auth.gbLogout
import com.pridalio.android.gamebase.auth.gbRequestTemporaryWithdrawal
import com.pridalio.android.gamebase.auth.gbWithdraw
import com.pridalio.android.gamebase.auth.idPLogout
import com.pridalio.android.gamebase.auth.idPWithdraw
import com.pridalio.android.gamebase.auth.logout.AuthLogout
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.websocket.RequestInfo
import com.pridalio.android.gamebase.protocol.WebSocketResponse
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.push.toastpush.PushAdapter
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap
import com.pridalio.android.gamebase.auth.listener.AuthTokenUpdateListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseListenerRegistry
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.config.FallbackConfigReader
import com.pridalio.android.gamebase.base.config.PrimaryConfigReader
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.request.LaunchingRequest
import com.pridalio.android.gamebase.observer.LaunchingInfoObserver
import com.pridalio.android.gamebase.terms.GamebaseTerms
import com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger
import com.pridalio.android.gamebase.base.log.Logger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's core: initialize starts it, creates the modules and joins them, and it holds the
 * session that login sets and logout or withdraw clear.
 */
class GamebaseCore private constructor() {
    /**
     * Set to true only in the success branch of initialize, and nothing here sets it back to
     * false, so a later initialize whose launching fails leaves an earlier true in place.
     */
    @Volatile
    var isInitialized: Boolean = false
        private set

    /**
     * Created at the first launching answer, whether it succeeded or failed, and reused by every
     * later initialize.
     */
    @Volatile
    var internalReport: GamebaseInternalReport? = null
        private set

    internal var configuration: GamebaseConfiguration? = null
        private set
    internal var webSocket: GamebaseWebSocket? = null
        private set
    internal var launchingInfo: LaunchingInfo? = null
        private set
    internal val language = GamebaseLanguage()
    internal var analytics: GamebaseAnalytics? = null
        private set
    internal var terms: GamebaseTerms? = null
        private set
    /** The purchase module, created by initialize from the launching IAP app key. */
    var toastIap: GamebaseToastIap? = null
        private set
    /**
     * The only IdP adapter is Apple ID, so login works only for the provider name that adapter
     * answers to.
     */
    private val idPProvider = IdPProviderImpl(listOf(AppleIdAdapter()))

    /**
     * A copy-on-write list, so onLoggedIn can walk it while createModules clears and refills it on
     * another initialize.
     */
    private val authTokenListeners = CopyOnWriteArrayList<AuthTokenUpdateListener>()

    /** The session: the token of the logged-in user, null when nobody is logged in. */
    @Volatile
    internal var authToken: AuthToken? = null
        private set

    /**
     * Read from authToken, so it turns null as soon as clearSession runs.
     */
    val userId: String? get() = authToken?.userId

    /**
     * clearSession leaves this in place, so it still names the provider after a logout or
     * withdraw.
     */
    @Volatile
    var lastLoggedInProvider: String? = null
        private set

    val displayLanguageCode: String get() = language.displayLanguageCode

    /**
     * Starts the SDK: preferences, system info, the web socket to the server address setting, the
     * launching request, the internal report and the modules, joined; then the callback.
     */
    fun initialize(activity: Activity, configuration: GamebaseConfiguration, callback: GamebaseDataCallback<LaunchingInfo>?) {
        val context = activity.applicationContext
        PreferencesUtil.initialize(context)
        GamebaseSystemInfo.initialize(context, configuration)
        this.configuration = configuration
        // Requests still waiting on the old socket get a SOCKET_ERROR before the new socket
        // replaces it.
        webSocket?.disconnect()
        // readServerUrl throws when the setting is missing; by then configuration and the system
        // info already hold the new values, but webSocket is unchanged.
        val socket = GamebaseWebSocket(readServerUrl(context))
        webSocket = socket
        language.initialize(context, null)
        // The block runs when the socket answers, on its listener, or at once from request when
        // the message can't be sent.
        socket.request(LaunchingRequest(configuration)) { requestInfo, response, exception ->
            val error = responseError(requestInfo, response, exception)
            // Stored whether the launching succeeded or not.
            PreferencesUtil.putEncryptedString("init_last_user_zone_type", configuration.zoneType)
            // responseError is null only when the response exists and reports success, so
            // response!! holds here.
            val info = if (error == null) LaunchingInfo(response!!.toJsonString()) else null
            // made once per process; later launchings reach it through onLaunchingInfoUpdate
            val report = internalReport ?: GamebaseInternalReport(context, info?.stability, configuration.zoneType, info?.appTypeCode)
            internalReport = report
            if (info == null) {
                // info is null only when error is not, so error!! holds.
                language.onGetLaunchingFailed(error!!)
                finishInitialize(configuration, null, error, callback)
                return@request
            }
            launchingInfo = info
            // Must run before the observer list below, which reads analytics!! and terms!! from
            // the fields createModules sets.
            createModules(context, socket, configuration, report)
            GamebaseToastLogger.initializeWithCallback(context) { if (it != null) Logger.w("GamebaseCore", "The app's logger is not started : $it") }
            listOf<LaunchingInfoObserver>(analytics!!, terms!!, report, GamebaseToastLogger)
                .forEach { it.onLaunchingInfoUpdate(info) }
            language.onLaunchingInfoUpdate(info)
            // Set before the callback so the game can call login from inside it.
            isInitialized = true
            finishInitialize(configuration, info, null, callback)
        }
    }

    private fun createModules(context: Context, socket: GamebaseWebSocket, configuration: GamebaseConfiguration, report: GamebaseInternalReport) {
        val analytics = GamebaseAnalytics(socket).also { it.configure(configuration) }
        // A stored sequence of -1, the default when none is kept, becomes null through takeIf, as
        // does any negative value.
        val terms = GamebaseTerms(
            socket,
            PreferencesUtil.getEncryptedInt("terms_sequence", -1).takeIf { it >= 0 },
            PreferencesUtil.getEncryptedString("terms_version", null),
            PreferencesUtil.getEncryptedString("terms_update_payload", null)
        )
        // launchingInfo was set just before createModules, so the provider gets the launching
        // JSON.
        idPProvider.initialize(context, AuthProviderConfiguration(launchingInfo?.toJsonString()))
        // A launching without an IAP app key gives the purchase module an empty key instead of
        // failing.
        toastIap = GamebaseToastIap(socket, configuration, launchingInfo?.findValue("launching.tcProduct.iap.appKey") ?: "")
            .also { it.addListener(analytics); it.addListener(report) }
        analytics.addListener(report)
        terms.addListener(report)
        // Cleared first so a repeated initialize doesn't tell the old modules, or the same ones
        // twice, about a new token.
        authTokenListeners.clear()
        authTokenListeners.addAll(listOf(analytics, terms, report))
        this.analytics = analytics
        this.terms = terms
    }

    private fun finishInitialize(
        configuration: GamebaseConfiguration, info: LaunchingInfo?, error: GamebaseException?,
        callback: GamebaseDataCallback<LaunchingInfo>?
    ) {
        // The registry hears of the result before the game's callback, on success and failure
        // alike.
        GamebaseListenerRegistry.postCoreDataInitialized(GamebaseCoreDataInitializeResult(configuration, error))
        callback?.onCallback(info, error)
    }

    /** Logs in through the IdP [providerName], then at the server; the session starts with the token it gives. */
    fun login(activity: Activity, providerName: String, callback: GamebaseDataCallback<AuthToken>?) {
        // Local copies, so the check and the request below use the same socket and configuration
        // even if initialize runs again meanwhile.
        val socket = webSocket
        val configuration = configuration
        if (!isInitialized || socket == null || configuration == null) {
            callback?.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
            return
        }
        idPProvider.login(activity, providerName) { credential, idPException ->
            if (!GamebaseExceptionUtil.isSuccess(idPException) || credential == null) {
                // IdP failures are reported to the internal report too, not only server failures.
                internalReport?.reportLoginWithInfo(providerName, null, idPException)
                callback?.onCallback(null, idPException)
                return@login
            }
            val request = IdPLoginRequest(providerName, credential, configuration.serverApiVersion, configuration.appId)
            socket.request(request) { requestInfo, response, exception ->
                val error = responseError(requestInfo, response, exception)
                val token = if (error == null) ValueObject.fromJson(response!!.toJsonString(), AuthToken::class.java) else null
                internalReport?.reportLoginWithInfo(providerName, null, error)
                // The session starts before the callback, so getUserID inside the callback returns
                // the new user.
                if (token != null) onLoggedIn(providerName, token)
                callback?.onCallback(token, error)
            }
        }
    }

    /** Logs the user out at the server and the IdP, and ends the session. */
    fun logout(activity: Activity?, callback: GamebaseCallback?) {
        // sessionOrFail has already answered the callback with NOT_LOGGED_IN when it returns null.
        val token = sessionOrFail { callback?.onCallback(it) } ?: return
        gbLogout(AuthLogout(webSocket, configuration?.serverApiVersion, configuration?.appId), token.userId!!, token.accessToken!!) { exception ->
            internalReport?.reportLogout(exception)
            // The IdP logout and the clearing of the session happen only after a successful server
            // logout; on failure the session stays and the callback gets the exception.
            endSessionIfDone(exception, callback) { idPProvider.idPLogout(activity, it, null) }
        }
    }

    /** Withdraws the user at the server and the IdP, and ends the session. */
    fun withdraw(activity: Activity, callback: GamebaseCallback?) {
        val token = sessionOrFail { callback?.onCallback(it) } ?: return
        gbWithdraw(authWithdraw(), token.userId!!, token.accessToken!!) { exception ->
            internalReport?.reportWithdraw(exception)
            endSessionIfDone(exception, callback) { idPProvider.idPWithdraw(activity, it, null) }
        }
    }

    fun requestTemporaryWithdrawal(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
        // Temporary withdrawal keeps the session whatever the server answers; only the report and
        // the callback hear of it.
        val token = sessionOrFail { callback?.onCallback(null, it) } ?: return
        gbRequestTemporaryWithdrawal(authWithdraw(), token.userId!!, token.accessToken!!) { info, exception ->
            internalReport?.reportTemporaryWithdrawal(exception)
            callback?.onCallback(info, exception)
        }
    }

    fun cancelTemporaryWithdrawal(callback: GamebaseCallback?) {
        val token = sessionOrFail { callback?.onCallback(it) } ?: return
        gbCancelTemporaryWithdrawal(authWithdraw(), token.userId!!, token.accessToken!!) { exception ->
            internalReport?.reportCancelTemporaryWithdrawal(exception)
            callback?.onCallback(exception)
        }
    }

    /**
     * Registers the device for push with the launching push settings; the result goes to the
     * internal report (PushRegisterListener) and the callback.
     */
    fun registerPush(activity: Activity, pushConfiguration: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, callback: GamebaseCallback?) {
        val info = launchingInfo
        if (!isInitialized || info == null) {
            callback?.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
            return
        }
        // A launching without push settings gives an empty app key and the push type "FCM".
        val settings = GamebaseToastPushInitSettings(
            info.findValue("launching.tcProduct.push.appKey") ?: "",
            configuration?.zoneType,
            info.findValue("launching.tcProduct.push.pushType") ?: "FCM"
        )
        val push = PushAdapter(settings.pushType)
        // done sends each outcome to the internal report and then to the callback, on both paths
        // below.
        val done = { exception: GamebaseException? ->
            internalReport?.onPushRegister(settings, pushConfiguration, notificationOptions, exception)
            callback?.onCallback(exception)
        }
        val exception = push.initialize(activity, settings)
        // A failed push initialize is reported at once, and registerToken is then never called.
        if (exception != null) done(exception) else push.registerToken(activity, pushConfiguration, notificationOptions) { done(it) }
    }

    /** The error of a request: the transport's, a missing response, or the server's failure result. */
    private fun responseError(requestInfo: RequestInfo, response: WebSocketResponse?, exception: GamebaseException?): GamebaseException? {
        val apiId = requestInfo.request.getApiId()
        // Checked in order: a transport failure wins, then a missing response, then a server
        // result that is not a success; for example a socket error with no response yields the
        // socket error, not SERVER_UNKNOWN_ERROR.
        return when {
            !GamebaseExceptionUtil.isSuccess(exception) -> exception
            response == null -> GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.SERVER_UNKNOWN_ERROR, "$apiId response is null")
            !response.isSuccess() -> response.toGamebaseException(DOMAIN, apiId)
            else -> null
        }
    }

    private fun authWithdraw() = AuthWithdraw(webSocket, configuration?.serverApiVersion, configuration?.appId)

    /** The session's token, or null after failing [fail] with NOT_LOGGED_IN. */
    private inline fun sessionOrFail(fail: (GamebaseException) -> Unit): AuthToken? =
        authToken ?: null.also { fail(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN)) }

    private fun endSessionIfDone(exception: GamebaseException?, callback: GamebaseCallback?, idPEnd: (List<String>) -> Unit) {
        if (GamebaseExceptionUtil.isSuccess(exception)) {
            // The IdP is told to end only the provider of the last login, wrapped in a one-element
            // list; without a last provider that step is skipped.
            lastLoggedInProvider?.let { idPEnd(listOf(it)) }
            clearSession()
        }
        callback?.onCallback(exception)
    }

    /** Starts the session of [authToken] from [provider] and tells the auth token listeners. */
    internal fun onLoggedIn(provider: String, authToken: AuthToken) {
        lastLoggedInProvider = provider
        this.authToken = authToken
        // Listeners hear the token after the session fields are set, in the order createModules
        // added them: analytics, terms, report.
        authTokenListeners.forEach { it.onAuthTokenUpdate(authToken, provider, null) }
    }

    /** Ends the session. */
    internal fun clearSession() {
        authToken = null
    }

    private fun readServerUrl(context: Context): String {
        var result = PrimaryConfigReader.read(context, SETTING_SERVER_URL, null as String?, false)
        // The fallback reader is tried only when the primary read reports an exception, not when
        // it reads a null value.
        if (!GamebaseExceptionUtil.isSuccess(result.second)) result = FallbackConfigReader.read(context, SETTING_SERVER_URL, null as String?, false)
        // A null value from whichever reader answered last ends initialize with
        // IllegalStateException.
        return result.first ?: throw IllegalStateException("The setting '$SETTING_SERVER_URL' is missing")
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCore"
        const val SETTING_SERVER_URL = "gamebase_server_url"
        /**
         * Created when the class loads, so every getInstance call returns the same instance.
         */
        private val instance = GamebaseCore()

        @JvmStatic
        fun getInstance(): GamebaseCore = instance
    }
}
