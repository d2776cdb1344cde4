/*
 * Collects failure and diagnostic events from the SDK's auth, push, purchase, terms, observer,
 * server-push, analytics and init listeners. Each event becomes a map of "GB"-prefixed fields that
 * is sent through a logger configured from a stability setting. Construction starts a background
 * thread that picks the zone, takes the stability setting from the caller, the bundled file or
 * preferences, stores it back, builds the logger and only then marks the instance initialized.
 * Until that happens, report waits on a coroutine for up to 5 seconds in total and post waits
 * about 2 seconds per call. A report is written only when a setting exists, is enabled and its log
 * level lets it through, while repeated failure reports are handed to runOnce under keys that a
 * later success clears through cancelQueuedTask.
 */
package com.pridalio.android.gamebase

import android.content.Context
import android.content.pm.PackageManager

import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.analyticsmodule.listener.GameUserDataListener
import com.pridalio.android.gamebase.analyticsmodule.listener.IapListener
import com.pridalio.android.gamebase.analyticsmodule.listener.LevelUpDataListener
import com.pridalio.android.gamebase.analyticsmodule.listener.MessageListener
import com.pridalio.android.gamebase.analyticsmodule.listener.PaymentListener
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listener.AuthTokenUpdateListener
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil
import com.pridalio.android.gamebase.base.GamebaseListenerRegistry
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.coroutine.GamebaseCoroutines
import com.pridalio.android.gamebase.base.coroutine.launchWithName
import com.pridalio.android.gamebase.base.log.Logger as GamebaseLogger
import com.pridalio.android.gamebase.base.purchase.NotConsumedReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.internal.listeners.CoreDataInitializeListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internal.listeners.ObserverListener
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener
import com.pridalio.android.gamebase.internal.listeners.SystemInfoListener
import com.pridalio.android.gamebase.internalreport.cancelQueuedTask
import com.pridalio.android.gamebase.internalreport.decodeStabilityContent
import com.pridalio.android.gamebase.internalreport.runOnce
import com.pridalio.android.gamebase.internalreport.rule.ExponentialRule
import com.pridalio.android.gamebase.internalreport.rule.CountRule
import com.pridalio.android.gamebase.internalreportevent.InternalReportEventListener
import com.pridalio.android.gamebase.language.GamebaseStringLoader
import com.pridalio.android.gamebase.language.GamebaseStringLoaderFactory
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.observer.LaunchingInfoObserver
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.purchasereport.listeners.ItemListOfNotConsumedListener
import com.pridalio.android.gamebase.pushreport.listeners.PushRegisterListener
import com.pridalio.android.gamebase.report.listeners.ItemListPurchasableListener
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.terms.listener.TermsUpdateListener
import com.pridalio.android.logger.LogLevel
import com.pridalio.android.logger.Logger
import com.pridalio.android.logger.LoggerConfiguration
import com.pridalio.android.logger.LoggerManager

import java.util.concurrent.atomic.AtomicReference

import kotlin.concurrent.thread
import kotlin.properties.Delegates

import kotlinx.coroutines.delay

import org.json.JSONObject

/**
 * Implements every listener interface so one instance can be registered for all of them. Each
 * callback funnels into a private report method, and launching info updates only refresh
 * appTypeCode.
 */
class GamebaseInternalReport(
    context: Context, launchingStability: LaunchingStability?,
    userZoneType: String?, projectTypeCode: String?
) : LaunchingInfoObserver(), AuthTokenUpdateListener,
    PushRegisterListener, SystemInfoListener, CoreDataInitializeListener, ObserverListener,
    GameUserDataListener, LevelUpDataListener, PaymentListener, MessageListener,
    ItemListPurchasableListener, ItemListOfNotConsumedListener, IapListener,
    TermsUpdateListener, ServerPushListener {

    /**
     * The init block moves straight to ASYNC_INITIALIZING, and the worker thread moves to
     * INITIALIZED even when no logger could be built, so NOT_INITIALIZED is only seen before the
     * init block runs.
     */
    private enum class InitStatus {
        NOT_INITIALIZED,
        ASYNC_INITIALIZING,
        INITIALIZED
    }

    /**
     * Stays null until the worker thread finishes, and also stays null when no stability setting
     * or logger could be made; report then drops every log.
     */
    private var logger: Logger? = null
    /**
     * The chosen stability setting, written once by the worker thread. While it is null isLoggable
     * is false, isUseFlagSpecificUserEnabled is false and appKeyVersion is 0.
     */
    private var stability: LaunchingStability? = null

    // Time already spent waiting for initialization before a report is sent
    private var startTime: Long = 0
    /**
     * Assigned only when launchingStability is null, either by the explicit create in the worker
     * thread or by the observer when the pair is reassigned.
     */
    private lateinit var gamebaseStringLoader: GamebaseStringLoader
    /**
     * Starts as the constructor's project type code and is replaced by the launching info's value
     * on every onLaunchingInfoUpdate.
     */
    var appTypeCode: String? = projectTypeCode
    /**
     * Atomic so the worker thread's status changes are seen by report and post, which poll it from
     * coroutines.
     */
    private var initStatus: AtomicReference<InitStatus> = AtomicReference(InitStatus.NOT_INITIALIZED)
    /**
     * Reassigning the pair rebuilds the string loader. The observable callback does not run for
     * the initial value, which is why the worker thread creates the loader itself before the first
     * load.
     */
    private var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(
        GamebaseStringSourceType.FILE to "defaultstability.txt"
    ) { _, _, newValue ->
        gamebaseStringLoader = GamebaseStringLoaderFactory.create(newValue)
    }

    /**
     * Reads false until the worker thread has stored a stability setting.
     */
    val isUseFlagSpecificUserEnabled: Boolean
        get() = stability?.isUseFlagSpecificUser ?: false

    /**
     * 해당 인스턴스 생성에 사용된 appkey: real, sandbox 동일하다.
     */
    val appKeyVersion: Long
        get() = stability?.appKeyVersion ?: 0L

    /**
     * Sets ASYNC_INITIALIZING first so report and post calls made right after construction wait
     * instead of running against a half-built instance. The loading and logger setup run on a new
     * thread, so the constructor returns at once.
     */
    init {
        initStatus.set(InitStatus.ASYNC_INITIALIZING)

        /*
            어플리케이션과 관련된 정보 등록
        */
        registerAppInfo(context)

        // A null or empty zone falls back to the zone saved by an earlier run, and to "real" when
        // nothing is saved or reading preferences throws. Any non-empty value is used as given, so
        // "beta" stays "beta" without touching preferences.
        fun resolveLastUserZoneType(userZoneType: String?): String {
            if (userZoneType.isNullOrEmpty()) {
                return try {
                    PreferencesUtil.getEncryptedString("init_last_user_zone_type", "real") ?: "real"
                } catch (e: Exception) {
                    "real"
                }
            }
            return userZoneType
        }

        /*
            LastZoneType의 경우 이전 실행정보로 기록된 것을 유지한다.(default: real)
        */
        val zoneType = resolveLastUserZoneType(userZoneType)

        // Logger 초기화 진행
        thread(start = true) {
            // A caller-supplied setting is used as is; the bundled file and saved preferences are
            // only consulted when it is null.
            var stability = launchingStability
            if (stability == null) {
                stability = try {
                    gamebaseStringLoader = GamebaseStringLoaderFactory.create(gamebaseStringSourceInfoPair)
                    // Loads the resource named by the pair's second element through the loader
                    // that matches the pair's source type.
                    val content = gamebaseStringLoader.loadString(
                        context,
                        gamebaseStringSourceInfoPair.second
                    )
                    // A null content, decode result or parse result leaves the default setting
                    // null instead of throwing, and the saved setting can still be used.
                    val stabilityJsonString = content?.decodeStabilityContent()
                    val internalReportStability =
                        stabilityJsonString?.let {
                            JsonUtil.fromJson(
                                it,
                                InternalReportStability::class.java
                            )
                        }
                    // Only "alpha" and "beta" select their own entry; every other zone name,
                    // including unknown ones, selects the real entry.
                    val defaultStability: LaunchingStability? = internalReportStability?.let {
                        when (zoneType) {
                            "alpha" -> it.alpha
                            "beta" -> it.beta
                            else -> it.real
                        }
                    }

                    // Configuration saved by a previous run
                    val savedStability: LaunchingStability? = try {
                        // A missing or empty preference means there is no saved setting. A read or
                        // parse failure is logged verbosely and treated the same way, as null.
                        val encryptedString =
                            PreferencesUtil.getEncryptedString("internal_report_configuration", null)
                        if (!encryptedString.isNullOrEmpty()) {
                            val saved = JsonUtil.fromJson(encryptedString, InternalReportStability::class.java)
                            when (zoneType) {
                                "alpha" -> saved.alpha
                                "beta" -> saved.beta
                                else -> saved.real
                            }
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        GamebaseLogger.v(
                            "GamebaseInternalReport",
                            "There's not exist in preference : INTERNAL_REPORT_CONFIGURATION"
                        )
                        null
                    }

                    // The saved setting wins when there is no default or its appKeyVersion is at
                    // least the default's. Saved 3 against default 2 gives saved, 2 against 2
                    // gives saved, and 1 against 2 gives the default.
                    if (savedStability != null &&
                        (defaultStability == null || savedStability.appKeyVersion >= defaultStability.appKeyVersion)
                    ) {
                        savedStability
                    } else {
                        defaultStability
                    }
                } catch (e: Exception) {
                    // Any failure while loading leaves the setting null, so the instance still
                    // reaches INITIALIZED but never logs.
                    e.printStackTrace()
                    GamebaseLogger.w("GamebaseInternalReport", "Failed to load defaultstability.txt : ${e.message}")
                    null
                }
            }

            // Stored before the logger is built so that isLoggable, which reads this field,
            // already sees it once the status turns INITIALIZED.
            this@GamebaseInternalReport.stability = stability

            // Holds a failure to persist the setting so it can be reported after initialization
            // completes, when report no longer has to wait.
            var preferenceException: Exception? = null
            var logger: Logger? = null
            val reportStability = this@GamebaseInternalReport.stability
            if (reportStability != null) {
                try {
                    // Wraps the chosen setting under its zone name, so the stored JSON carries
                    // only the current zone's entry. The next run reads it back through the same
                    // alpha/beta/real switch.
                    val loggerConfigurationJson = JSONObject().put(
                        zoneType,
                        JSONObject(reportStability.toJsonString())
                    )
                    // A persist failure does not stop logger creation; it is only remembered for
                    // the WRONG_USAGE report sent at the end of the thread.
                    try {
                        PreferencesUtil.putEncryptedString(
                            "internal_report_configuration",
                            loggerConfigurationJson.toString()
                        )
                    } catch (e: Exception) {
                        preferenceException = e
                        e.printStackTrace()
                        GamebaseLogger.w("GamebaseInternalReport", "Exception occurred : ${e.message}")
                    }

                    // The zone name is uppercased and mapped to a ServiceZone, with
                    // ServiceZone.REAL passed as the fallback value.
                    val loggerConfiguration = LoggerConfiguration.Builder().setAppKey(
                        reportStability.appKey
                    ).setServiceZone(
                        ServiceZone.toServiceZone(zoneType.uppercase(), ServiceZone.REAL)
                    ).build()

                    // When the manager refuses a new logger with IllegalStateException, the
                    // existing logger for the same app key is reused. A
                    // PackageManager.NameNotFoundException leaves the logger null.
                    logger = try {
                        LoggerManager.getInstance().newLogger(
                            context,
                            loggerConfiguration
                        )
                    } catch (e: IllegalStateException) {
                        // Logger already exists
                        LoggerManager.getInstance().getLogger(reportStability.appKey)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                } catch (e: Exception) {
                    // Any other failure during setup leaves the logger null but still lets the
                    // status advance below, so waiting callers are released.
                    e.printStackTrace()
                    GamebaseLogger.w(
                        "GamebaseInternalReport",
                        "Failed to initialize GamebaseInternalReport logger : ${e.message}"
                    )
                }
            }

            // Published before the status flip so that report finds a logger as soon as it sees
            // INITIALIZED.
            this@GamebaseInternalReport.logger = logger

            // Set even when stability or logger are null, which ends the waiting in report and
            // post; they then find nothing to log with and skip the work.
            initStatus.set(InitStatus.INITIALIZED)

            // The event listener is registered only after initialization, so the reports it
            // triggers run without waiting.
            GamebaseListenerRegistry.register(InternalReportEventListener(this))

            // A WRONG_USAGE report is sent only when persisting the setting failed. Any exception
            // thrown while reporting is caught and logged, so it cannot escape the worker thread.
            val exception = preferenceException
            if (exception != null) {
                try {
                    reportWrongUsage(
                        "GamebaseInternalReport.init",
                        "PreferencesUtil.sInstance == null",
                        GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseInternalReport",
                            6049,
                            exception
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    GamebaseLogger.w("GamebaseInternalReport", "Exception occurred : ${e.message}")
                }
            }
        }
    }

    /**
     * Keeps appTypeCode in step with the latest launching info.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        appTypeCode = launchingInfo.appTypeCode
    }

    // ---------------------------------------------------------------------------------------------
    // report
    // ---------------------------------------------------------------------------------------------

    fun reportTemporaryWithdrawal(gbException: GamebaseException?) {
        // This and the next three auth reports pass no extra fields and forward the possibly null
        // exception to reportWithFunc unchanged. They differ only in the func name and the
        // stability code.
        reportWithFunc(gbException, this, emptyMap(), "Auth",
            "TemporaryWithdrawalInfo", "REQUEST_TEMPORARY_WITHDRAWAL")
    }

    fun reportCancelTemporaryWithdrawal(gbException: GamebaseException?) {
        reportWithFunc(gbException, this, emptyMap(), "Auth",
            "TemporaryWithdrawalInfo", "CANCEL_TEMPORARY_WITHDRAWAL")
    }

    fun reportWithdraw(gbException: GamebaseException?) {
        reportWithFunc(gbException, this, emptyMap(), "Auth", "Withdraw", "WITHDRAW")
    }

    fun reportLogout(gbException: GamebaseException?) {
        reportWithFunc(gbException, this, emptyMap(), "Auth", "Logout", "LOGOUT")
    }

    /**
     * Only a wrong store code change is reported; any other system info payload passed in is
     * ignored.
     */
    override fun <T> onSystemInfoChanged(data: T) {
        if (data is GamebaseSystemInfoWrongChangedStoreCode) {
            reportWrongChangedStoreCode(data.currStoreCode, data.newStoreCode)
        }
    }

    /**
     * Stores the last logged in user ID and IdP in the logger user fields and preferences.
     */
    override fun onAuthTokenUpdate(
        authToken: AuthToken,
        idPCode: String?,
        thirdIdPCode: String?
    ) {
        // A null user ID skips both the logger field and the preference. Early on the logger may
        // still be null, in which case only the preference is written.
        val userId = authToken.userId
        userId?.let {
            logger?.setUserField("GBLastLoggedInUserID", it)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_user_id", it)
        }

        // The provider comes from Gamebase's last logged-in provider, not from the idPCode
        // argument, and a null provider writes nothing.
        val lastLoggedInProvider = Gamebase.getLastLoggedInProvider()
        lastLoggedInProvider?.let {
            logger?.setUserField("GBLastLoggedInIDP", it)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_idp", it)
        }
    }

    /**
     * RESET_USER_LEVEL : 설정된 레벨 정보가 초기화 된 경우
     */
    private fun reportResetUserLevel(message: String?) {
        // A null message is sent as the text "null" through toString, and the report goes out at
        // DEBUG under TAA.
        val userFields = buildFieldMap(
            "GBAdditionalMessage" to message.toString()
        )
        reportGeneralLevel(LogLevel.DEBUG, this, userFields, "TAA", null, "RESET_USER_LEVEL")
    }

    fun reportMapping(
        mappingProvider: String?, additionalInfo: Map<String, Any?>?,
        gbException: GamebaseException?
    ) {
        // A null provider is sent as the string "null"; the provider is filed under the
        // GBMappingIDP key together with the caller's additional info.
        reportWithProvider(
            gbException, mappingProvider.toString(), additionalInfo, "GBMappingIDP", this, "AddMapping",
            "MAPPING"
        )
    }

    fun reportAddMapping(
        credential: Map<String, Any?>, gbException: GamebaseException?
    ) {
        reportWithCredential(
            gbException, credential, "GBMappingIDP", this,
            "AddMapping", "MAPPING"
        )
    }

    fun reportQueryTransfer(
        transferAccountInfo: TransferAccountInfo?,
        gbException: GamebaseException?
    ) {
        // The transfer info is added to the fields even when it is null.
        reportWithProviderAuth(
            gbException,
            this, buildFieldMap(
                "GBTransferAccountInfo" to transferAccountInfo,
            ),
            "QUERY_TRANSFER"
        )
    }

    private fun reportObserverInvalidMember(observerData: ObserverData) {
        val userFields = buildFieldMap(
            "GBObserverData" to observerData
        )

        // Sent at INFO under the Event category, carrying the whole observer data.
        reportGeneralLevel(LogLevel.INFO, this, userFields, "Event", null,
            "OBSERVER_INVALID_MEMBER")
    }

    private fun reportObserverBannedMember(observerData: ObserverData) {
        val userFields = buildFieldMap(
            "GBObserverData" to observerData
        )

        reportGeneralLevel(LogLevel.INFO, this, userFields, "Event", null,
            "OBSERVER_BANNED_MEMBER")
    }

    override fun onPushRegister(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        gbException: GamebaseException?
    ) {
        reportPushRegister(initSettings, pushConfiguration, notificationOptions, gbException)
    }

    /**
     * Only a GamebaseCoreDataInitializeResult is handled; any other payload type is ignored.
     */
    override fun <T> onCoreDataInitialized(data: T) {
        if (data is GamebaseCoreDataInitializeResult) {
            reportCoreDataInitFailure(data)
        }
    }

    private fun reportServerPushKickout(serverPushData: ServerPushData) {
        val userFields = buildFieldMap(
            "GBServerPushData" to serverPushData
        )
        reportGeneralLevel(LogLevel.INFO, this, userFields, "Event", null,
            "SERVERPUSH_TRANSFER_KICKOUT")
    }

    /**
     * Only heartbeat data is checked. Code 6 sends OBSERVER_INVALID_MEMBER and code 7 sends
     * OBSERVER_BANNED_MEMBER, while any other code or type sends nothing.
     */
    override fun onObserverData(observerData: ObserverData) {
        val type = observerData.type
        if ("heartbeat" == type) {
            val code = observerData.code
            if (code == 6) {
                reportObserverInvalidMember(observerData)
                return
            }
            if (code == 7) {
                reportObserverBannedMember(observerData)
            }
        }
    }

    private fun reportPushRegister(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        gbException: GamebaseException?
    ) {
        // The push app key, push type and configuration are always included; notification options
        // are added only when present.
        val userFields = buildFieldMap(
            "GBTCPushAppKey" to initSettings.appKey,
            "GBPushType" to initSettings.pushType,
            "GBPushConfiguration" to pushConfiguration
        )
        if (notificationOptions != null) {
            userFields.putAll(buildFieldMap(
                "GBNotificationOptions" to notificationOptions
            ))
        }
        // The possibly null exception is forwarded to reportWithFunc under the Push category.
        reportWithFunc(gbException, this, userFields, "Push", null, "REGISTER")
    }

    /**
     * Only the "transferKickout" server push type is reported; other types are ignored.
     */
    override fun onServerPush(serverPushData: ServerPushData) {
        if ("transferKickout" == serverPushData.type) {
            reportServerPushKickout(serverPushData)
        }
    }

    override fun onSetGameUserData(
        taaUserLevel: Int?,
        gameUserData: GameUserData?,
        gbException: GamebaseException?
    ) {
        reportGameUserData(taaUserLevel, gameUserData, gbException)
    }

    override fun onSetLevelUp(taaUserLevel: Int?, levelUpData: LevelUpData?, gbException: GamebaseException?) {
        reportLevelUp(taaUserLevel, levelUpData, gbException)
    }

    override fun onPaymentComplete(
        taaUserLevel: Int?, paymentSeq: String?, gbException: GamebaseException?
    ) {
        reportPurchaseComplete(taaUserLevel, paymentSeq, gbException)
    }

    /**
     * Every message from the reset-user-level listener produces a RESET_USER_LEVEL report.
     */
    override fun onMessage(message: String?) {
        reportResetUserLevel(message)
    }

    override fun onItemListPurchasable(
        iapAppKey: String, purchaseInitSettings: JSONObject?,
        gbException: GamebaseException?
    ) {
        // A success cancels any failure report still queued under this key. A failure hands the
        // report to runOnce with an ExponentialRule under the same key, so a later success can
        // withdraw it.
        if (GamebaseExceptionUtil.isSuccess(gbException)) {
            cancelQueuedTask("reportItemListPurchasableFailed")
            return
        }
        runOnce("reportItemListPurchasableFailed", ExponentialRule()) {
            reportItemList(iapAppKey, purchaseInitSettings, gbException)
        }
    }

    /**
     * SET_GAME_USER_DATA : 게임 유저 데이터 설정 리포트
     *
     * @param gbException 실패 정보
     */
    private fun reportGameUserData(
        taaUserLevel: Int?,
        gameUserData: GameUserData?, gbException: GamebaseException?
    ) {
        // A null level is sent as "null", and the game user data is added only when present. The
        // exception goes to reportLevelWithException together with the DEBUG level.
        val userFields = buildFieldMap(
            "GBTAAUserLevel" to taaUserLevel.toString()
        )
        if (gameUserData != null) {
            userFields.putAll(buildFieldMap(
                "GBGameUserData" to gameUserData
            ))
        }
        reportLevelWithException(gbException, LogLevel.DEBUG, this, userFields, "TAA", null,
            "SET_GAME_USER_DATA")
    }

    /**
     * CONSUMABLE_LIST_NOT_EMPTY : 미소비 결제 내역이 남아 있는 경우
     *
     * @param gbException 실패 정보
     */
    override fun onItemListOfNotConsumed(
        iapAppKey: String, receipt: NotConsumedReceipt?,
        receipts: List<PurchasableReceipt>?, gbException: GamebaseException?
    ) {
        // The fields are built before branching so that both the queued report and the direct
        // report carry the same data.
        val userFields = buildFieldMap(
            "GBTCIapAppKey" to iapAppKey
        )
        if (receipt != null) {
            userFields.putAll(buildFieldMap(
                "GBPurchasableReceipt" to receipt
            ))
        }
        if (!receipts.isNullOrEmpty()) {
            userFields.putAll(buildFieldMap(
                "GBPurchasableReceipts" to receipts
            ))
        }
        // While the SDK is still initializing, the report is queued with an ExponentialRule under
        // this method's key and includes the exception. Otherwise the queued report is cancelled,
        // and an INFO report is sent only when a receipt or a non-empty list exists; a null
        // receipt with an empty list sends nothing.
        if (GamebaseExceptionUtil.isStillInitializing(gbException)) {
            runOnce("onItemListOfNotConsumed", ExponentialRule()) {
                reportWithFunc(gbException, this, userFields, "CONSUMABLE_LIST_NOT_EMPTY")
            }
            return
        }
        cancelQueuedTask("onItemListOfNotConsumed")
        if (receipt != null || !receipts.isNullOrEmpty()) {
            reportGeneralLevel(LogLevel.INFO, this, userFields, "CONSUMABLE_LIST_NOT_EMPTY")
        }
    }

    /**
     * TRACE_LEVEL_UP : 레벨업 기록 리포트
     *
     * @param gbException 실패 정보
     */
    private fun reportLevelUp(
        taaUserLevel: Int?,
        levelUpData: LevelUpData?, gbException: GamebaseException?
    ) {
        // A null level becomes "null", and the level-up data is added only when present before the
        // DEBUG report.
        val params = buildFieldMap(
            "GBTAAUserLevel" to taaUserLevel.toString()
        )
        if (levelUpData != null) {
            params.putAll(buildFieldMap(
                "GBLevelUpData" to levelUpData
            ))
        }
        reportLevelWithException(gbException, LogLevel.DEBUG, this, params, "TAA", null,
            "TRACE_LEVEL_UP")
    }

    /**
     * PURCHASE_COMPLETE : 결제 정보 기록 리포트
     *
     * @param gbException 실패 정보
     */
    private fun reportPurchaseComplete(
        taaUserLevel: Int?,
        paymentSeq: String?, gbException: GamebaseException?
    ) {
        // Both the level and the payment sequence are always sent, with a null level becoming
        // "null".
        val params = buildFieldMap(
            "GBTAAUserLevel" to taaUserLevel.toString(),
            "GBPaymentSeq" to paymentSeq,
        )
        reportLevelWithException(gbException, LogLevel.DEBUG, this, params, "TAA", null,
            "PURCHASE_COMPLETE")
    }

    /**
     * ITEM_LIST : 결제 조회 기능 오류 발생하는 경우
     *
     * @param gbException 실패 정보
     */
    private fun reportItemList(
        iapAppKey: String, purchaseInitSettings: JSONObject?,
        gbException: GamebaseException?
    ) {
        // The purchase init settings are added only when present; the exception is forwarded to
        // reportWithFunc.
        val params = buildFieldMap(
            "GBTCIapAppKey" to iapAppKey
        )
        if (purchaseInitSettings != null) {
            params.putAll(buildFieldMap(
                "GBPurchaseInitSettings" to purchaseInitSettings
            ))
        }
        reportWithFunc(gbException, this, params, "ITEM_LIST")
    }

    /**
     * UPDATE_RETRY : 약관 동의 실패한 경우
     *
     * @param termsSeq          약관 시퀀스
     * @param termsVersion      약관 버전
     * @param updateTermsPayload       약관 값
     * @param gbException 실패 정보
     */
    private fun reportUpdateTermsRetry(
        termsSeq: Int, termsVersion: String,
        updateTermsPayload: JSONObject, gbException: GamebaseException
    ) {
        // The terms sequence, version and payload are always included, and the exception here is
        // never null by its type.
        val userFields = buildFieldMap(
            "GBTermsSeq" to termsSeq,
            "GBTermsVersion" to termsVersion,
            "GBUpdateTermsPayload" to updateTermsPayload,
        )
        reportWithFunc(gbException, this, userFields, "Terms", null,
            "UPDATE_RETRY")
    }

    /**
     * PURCHASE : 결제 기능 오류 발생하는 경우
     *
     * @param gbException 실패 정보
     */
    override fun onPurchaseStarted(
        iapAppKey: String, storeCode: String,
        itemSeq: Long?, gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        taaUserLevel: Int?, gbException: GamebaseException?
    ) {
        reportPurchase(
            iapAppKey,
            itemSeq,
            gamebaseProductId,
            payload,
            purchasableReceipt,
            taaUserLevel,
            gbException
        )
    }

    override fun onAfterTermsUpdated(
        termsSeq: Int, termsVersion: String,
        updateTermsPayload: JSONObject, gbException: GamebaseException
    ) {
        reportUpdateTermsRetry(termsSeq, termsVersion, updateTermsPayload, gbException)
    }

    /**
     * PURCHASE : 결제 기능 오류 발생하는 경우
     *
     * @param gbException 실패 정보
     */
    private fun reportPurchase(
        iapAppKey: String, itemSeq: Long?,
        gamebaseProductId: String?, payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        taaUserLevel: Int?, gbException: GamebaseException?
    ) {
        // Each optional argument adds its field only when it is non-null, so a missing item seq
        // leaves GBItemSeq out instead of sending "null". The receipt contributes only its
        // paymentSeq.
        val params = buildFieldMap("GBTCIapAppKey" to iapAppKey)
        if (itemSeq != null) {
            params.putAll(buildFieldMap("GBItemSeq" to itemSeq.toString()))
        }
        if (gamebaseProductId != null) {
            params.putAll(buildFieldMap("GBGamebaseProductId" to gamebaseProductId))
        }
        if (payload != null) {
            params.putAll(buildFieldMap("GBPurchasePayload" to payload))
        }
        if (purchasableReceipt != null) {
            params.putAll(buildFieldMap("GBPaymentSeq" to purchasableReceipt.paymentSeq))
        }
        if (taaUserLevel != null) {
            params.putAll(buildFieldMap("GBTAAUserLevel" to taaUserLevel.toString()))
        }
        reportWithFunc(gbException, this, params, "PURCHASE")
    }

    /**
     * Sends a log through the internal report logger.
     * While initialization is still running, waits for it up to 5 seconds in total.
     */
    fun report(
        logLevel: LogLevel, category: String,
        stabilityCode: String, customFields: Map<String, Any?>
    ) {
        // A log passes only after initialization, with a setting present, with at least one of its
        // two use flags on, and with a level priority at least that of the configured log level.
        fun isLoggable(status: InitStatus, stability: LaunchingStability?, level: LogLevel): Boolean {
            if (status != InitStatus.INITIALIZED) {
                return false
            }
            if (stability == null) {
                return false
            }
            if (!stability.isUseFlag && !stability.isUseFlagSpecificUser) {
                return false
            }
            return level.priority() >= LogLevel.valueOf(stability.logLevel).priority()
        }

        // Shared by the first check and by the coroutine loop, so both stop on the same
        // conditions.
        fun isWaitingForInit(status: InitStatus, waitedMillis: Long, maxWaitMillis: Long): Boolean =
            status == InitStatus.ASYNC_INITIALIZING && waitedMillis < maxWaitMillis

        // When waiting, this runs later on the coroutine and reads logger and stability at that
        // time. A log is dropped silently if the logger is still null.
        val logRunnable = Runnable {
            val currentLogger = logger ?: return@Runnable
            if (isLoggable(initStatus.get(), stability, logLevel)) {
                when (logLevel) {
                    LogLevel.DEBUG -> currentLogger.debug(category, stabilityCode, customFields)
                    LogLevel.INFO -> currentLogger.info(category, stabilityCode, customFields)
                    LogLevel.WARN -> currentLogger.warn(category, stabilityCode, customFields)
                    LogLevel.ERROR -> currentLogger.error(category, stabilityCode, customFields)
                    LogLevel.FATAL -> currentLogger.fatal(category, stabilityCode, customFields)
                    LogLevel.NONE -> {}
                }
            }
        }
        // startTime is a field, not a local, so waiting time is shared by all calls: each waiting
        // call counts on from the total so far and raises it, and once the total reaches 5000 no
        // later call waits at all. Calls waiting at the same time do not add up their delays.
        val maxWaitMillis = 5000L
        if (isWaitingForInit(initStatus.get(), startTime, maxWaitMillis)) {
            with(GamebaseCoroutines) {
                GamebaseCoroutines.defaultScope.launchWithName("$TAG.report") {
                    val intervalMillis = 200L
                    // The loop ends when the status leaves ASYNC_INITIALIZING or this call's count
                    // reaches 5000. The log runs either way, and isLoggable drops it if
                    // initialization has not finished.
                    var waitedMillis = startTime
                    while (isWaitingForInit(initStatus.get(), waitedMillis, maxWaitMillis)) {
                        delay(intervalMillis)
                        waitedMillis += intervalMillis
                        startTime = maxOf(startTime, waitedMillis)
                    }
                    logRunnable.run()
                }
            }
        } else {
            // Runs on the caller's thread when no wait is needed.
            logRunnable.run()
        }
    }

    /**
     * WRONG_CHANGED_STORECODE : storeCode가 잘못 변경된 경우
     *
     * @param currentStoreCode 현재 storeCode
     * @param newStoreCode 변경하려는 storeCode
     */
    private fun reportWrongChangedStoreCode(
        currentStoreCode: String?,
        newStoreCode: String?
    ) {
        // Null store codes are sent as "null"; this report is always at ERROR.
        val params = buildFieldMap(
            "GBCurrentStoreCode" to currentStoreCode.toString(),
            "GBNewStoreCode" to newStoreCode.toString()
        )
        reportGeneralLevel(LogLevel.ERROR, this, params, "WRONG_CHANGED_STORECODE")
    }

    /**
     * Waits up to 2 seconds for initialization and calls [func] once it is initialized.
     */
    fun post(func: (GamebaseInternalReport) -> Unit) {
        // Unlike report, waiting here is counted per call from zero.
        fun isWaitingForInit(status: InitStatus, waitedMillis: Long, maxWaitMillis: Long): Boolean =
            status == InitStatus.ASYNC_INITIALIZING && waitedMillis < maxWaitMillis

        fun isInitialized(status: InitStatus): Boolean = status == InitStatus.INITIALIZED

        with(GamebaseCoroutines) {
            // Always runs on a coroutine, even when the instance is already initialized.
            GamebaseCoroutines.defaultScope.launchWithName("$TAG.post") {
                val intervalMillis = 150L
                val maxWaitMillis = 2000L
                var waitedMillis = 0L
                // With 150 ms steps and a 2000 ms limit the loop makes at most 14 delays, 2100 ms,
                // because 1950 is still under the limit.
                while (isWaitingForInit(initStatus.get(), waitedMillis, maxWaitMillis)) {
                    delay(intervalMillis)
                    waitedMillis += intervalMillis
                }
                // If initialization is still running after the wait, func is dropped without being
                // called.
                if (isInitialized(initStatus.get())) {
                    func(this@GamebaseInternalReport)
                }
            }
        }
    }

    /**
     * 중복 Init을 호출하는 경우 호출되는 리포트 함수
     *
     * @param gbException 실패 정보
     */
    fun reportMultipleInitFailure(
        gbConfiguration: GamebaseConfiguration,
        gbException: GamebaseException?
    ) {
        // The map plus operator builds a new map, so exception fields that share a key with the
        // configuration field replace it.
        val userFields = buildFieldMap(
            "GBConfiguration" to gbConfiguration
        ) + getGBExceptionFieldsFunc().invoke(gbException)
        reportGeneralLevel(LogLevel.WARN, this, userFields, "Init", null,
            "FAILED_MULTIPLE_TIMES")
    }

    fun reportLastProviderLogin(
        authProvider: String?,
        thirdIdPCode: String?, gbException: GamebaseException?
    ) {
        // The third IdP code is added only when present; a null provider becomes "null".
        val additionalInfo = HashMap<String, Any?>()
        thirdIdPCode?.let {
            additionalInfo.putAll(buildFieldMap("GBLoginThirdIDPCode" to thirdIdPCode))
        }
        reportWithProvider(
            gbException,
            authProvider.toString(), additionalInfo, "GBLoginIDP", this, "Login",
            "LAST_PROVIDER_LOGIN"
        )
    }

    fun reportLoginWithInfo(
        authProvider: String?,
        additionalInfo: Map<String, Any?>?, gbException: GamebaseException?
    ) {
        reportWithProvider(
            gbException, authProvider.toString(),
            additionalInfo, "GBLoginIDP", this, "Login", "LOGIN"
        )
    }

    fun reportLoginCredential(
        credential: Map<String, Any?>, gbException: GamebaseException?
    ) {
        reportWithCredential(
            gbException, credential, "GBLoginIDP", this, "Login",
            "LOGIN"
        )
    }

    /**
     * @param forcingMappingKey
     * @param mappingProvider
     * @param additionalInfo
     * @param gbException
     */
    fun reportForcingMapping(
        forcingMappingKey: String?, mappingProvider: String?,
        additionalInfo: Map<String, Any?>?, gbException: GamebaseException?
    ) {
        // Copies into a new map so the caller's map is not changed. A null forcing mapping key is
        // sent as "null".
        val additionalMap = HashMap<String, Any?>()
        additionalInfo?.let {
            additionalMap.putAll(additionalInfo)
        }
        additionalMap["GBForcingMappingKey"] = forcingMappingKey.toString()
        reportWithProvider(
            gbException,
            mappingProvider.toString(),
            additionalMap,
            "GBMappingIDP",
            this,
            "AddMapping",
            "MAPPING_FORCIBLY"
        )
    }

    fun reportForcingMappingKey(
        forcingMappingKey: String?, credential: Map<String, Any?>,
        gbException: GamebaseException?
    ) {
        // Copies the credential before adding the key, so a GBForcingMappingKey entry in the
        // credential is overwritten in the copy only.
        val additionalInfo = HashMap<String, Any?>()
        additionalInfo.putAll(credential)
        additionalInfo["GBForcingMappingKey"] = forcingMappingKey.toString()

        reportWithCredential(
            gbException,
            additionalInfo, "GBMappingIDP", this, "AddMapping", "MAPPING_FORCIBLY")
    }

    fun reportForcingMappingWithTicket(
        forcingMappingTicket: ForcingMappingTicket?,
        gbException: GamebaseException?
    ) {
        // Without a ticket both ticket fields are left out, and the provider becomes "null"
        // through the safe call followed by toString.
        val additionalInfo = HashMap<String, Any?>()
        if (forcingMappingTicket != null) {
            additionalInfo["GBForcingMappingTicket"] = forcingMappingTicket
            additionalInfo["GBForcingMappingKey"] = forcingMappingTicket.forcingMappingKey.toString()
        }
        reportWithProvider(
            gbException,
            forcingMappingTicket?.idPCode.toString(), additionalInfo, "GBMappingIDP",
            this, "AddMapping", "MAPPING_FORCIBLY"
        )
    }

    fun reportChangeLogin(
        credential: Map<String, Any?>?,
        forcingMappingTicket: ForcingMappingTicket?, gbException: GamebaseException?
    ) {
        // Credential entries go in first and ticket fields second, so the ticket's key replaces a
        // GBForcingMappingKey that came with the credential.
        val additionalInfo = HashMap<String, Any?>()
        if (credential != null) {
            additionalInfo.putAll(credential)
        }
        if (forcingMappingTicket != null) {
            additionalInfo["GBForcingMappingTicket"] = forcingMappingTicket
            additionalInfo["GBForcingMappingKey"] = forcingMappingTicket.forcingMappingKey.toString()
        }
        reportWithProvider(
            gbException,
            forcingMappingTicket?.idPCode.toString(), additionalInfo, "GBLoginIDP",
            this, "Login", "CHANGE_LOGIN"
        )
    }

    fun reportIssueTransfer(
        transferAccountInfo: TransferAccountInfo?,
        gbException: GamebaseException?
    ) {
        // The transfer info is included even when null and reported through
        // reportWithProviderAuth.
        reportWithProviderAuth(gbException, this, buildFieldMap(
            "GBTransferAccountInfo" to transferAccountInfo
        ), "ISSUE_TRANSFER")
    }

    fun reportRenewTransfer(
        transferAccountRenewConfiguration: TransferAccountRenewConfiguration?,
        transferAccountInfo: TransferAccountInfo?, gbException: GamebaseException?
    ) {
        // The account password is left out of the report
        fun toJsonWithoutPassword(configuration: TransferAccountRenewConfiguration?): JSONObject {
            // A null configuration makes !! throw, and that or a JSON failure yields an empty
            // object, so the report still goes out.
            return try {
                val jsonObject = JSONObject(configuration!!.toJsonString())
                // The accountPassword entry is removed before the object enters the fields.
                jsonObject.remove("accountPassword")
                jsonObject
            } catch (e: Exception) {
                JSONObject()
            }
        }

        reportWithProviderAuth(gbException, this, buildFieldMap(
            "GBTransferAccountRenewConfiguration" to toJsonWithoutPassword(transferAccountRenewConfiguration),
            "GBTransferAccountInfo" to transferAccountInfo,
        ), "RENEW_TRANSFER")
    }

    fun reportTransferAccount(
        accountId: String?, authToken: AuthToken?,
        gbException: GamebaseException?
    ) {
        // A null account ID is sent as "null", and the auth token is added only when present.
        val userFields = buildFieldMap(
            "GBAccountId" to accountId.toString(),
        )
        if (authToken != null) {
            userFields.putAll(buildFieldMap(
                "GBAuthToken" to authToken
            ))
        }
        reportWithProviderAuth(gbException, this, userFields, "TRANSFER_ACCOUNT")
    }

    /**
     * Reports a purchase init failure once per distinct settings and error log.
     */
    fun reportInitFailed(
        iapAppKey: String?,
        purchaseInitSettings: JSONObject?, errorLog: String?
    ) {
        //no error case
        if (errorLog.isNullOrEmpty()) {
            // A null or empty error log counts as no error and clears both stored values, so a
            // later failure is reported even if it repeats an older one.
            if (PreferencesUtil.contains("purchase_init_settings")) {
                PreferencesUtil.remove("purchase_init_settings")
            }
            if (PreferencesUtil.contains("purchase_init_error_log")) {
                PreferencesUtil.remove("purchase_init_error_log")
            }
            return
        }

        //already report
        val savedPurchaseInitSettings = PreferencesUtil.getEncryptedString("purchase_init_settings", null)
        val savedErrorLog = PreferencesUtil.getEncryptedString("purchase_init_error_log", null)
        // Stored values are compared as strings, with null arguments becoming "null". The same
        // settings and log as last time stop here, while a change in either stores the new pair
        // and reports at ERROR. Because the pair lives in preferences, an identical failure across
        // restarts is reported once.
        val isNewError = (purchaseInitSettings.toString() != savedPurchaseInitSettings) || (errorLog.toString() != savedErrorLog)
        if(!isNewError){
            return
        }

        //save and report
        PreferencesUtil.putEncryptedString("purchase_init_settings", purchaseInitSettings.toString())
        PreferencesUtil.putEncryptedString("purchase_init_error_log", errorLog.toString())

        // The error log is known to be non-empty here; a null app key is sent as "null".
        val params = buildFieldMap(
            "GBTCIapAppKey" to iapAppKey.toString(),
            "GBErrorLog" to errorLog,
        )
        if (purchaseInitSettings != null) {
            params.putAll(buildFieldMap(
                "GBPurchaseInitSettings" to purchaseInitSettings
            ))
        }
        reportGeneralLevel(LogLevel.ERROR, this, params, "INIT_FAILED")
    }

    fun reportWebViewOpen(
        url: String?,
        webViewConfiguration: GamebaseWebViewConfiguration?, gbException: GamebaseException?
    ) {
        // A null URL is sent as "null", and the configuration is added only when present.
        val params = buildFieldMap("GBURL" to url.toString())
        if (webViewConfiguration != null) {
            params.putAll(buildFieldMap(
                "GBWebViewConfiguration" to webViewConfiguration
            ))
        }
        reportWithFunc(gbException, this, params, "WebView", null, "OPEN")
    }

    /**
     * @param prevUrl
     * @param url
     */
    fun reportOpenedNewBrowser(
        prevUrl: String?, url: String?,
        webViewConfiguration: GamebaseWebViewConfiguration?
    ) {
        // Both URLs are sent as strings, with null becoming "null", and the report goes out at
        // WARN.
        val params = buildFieldMap(
            "GBPrevURL" to prevUrl.toString(),
            "GBURL" to url.toString()
        )
        if (webViewConfiguration != null) {
            params.putAll(buildFieldMap(
                "GBWebViewConfiguration" to webViewConfiguration
            ))
        }
        reportGeneralLevel(LogLevel.WARN, this, params, "WebView", null,
            "OPENED_NEW_BROWSER_BEFORE_CLOSE")
    }

    /**
     * A null event data still sends LOGGED_OUT at WARN, with an empty field map.
     */
    fun reportLoggedOut(loggedOutData: GamebaseEventLoggedOutData?) {
        val params = HashMap<String, Any?>()
        if (loggedOutData != null) {
            params.putAll(buildFieldMap(
                "GBEventLoggedOutData" to loggedOutData
            ))
        }
        reportGeneralLevel(LogLevel.WARN, this, params, "Event", null, "LOGGED_OUT")
    }

    /**
     * The defaults let callers pass only a name and a log. A payload is added only when given, and
     * the stability code comes from getStandardStabilityCodeFunc at ERROR level.
     */
    fun reportWrongUsage(
        funcName: String?, errorLog: String?,
        gbException: GamebaseException? = null, payload: JSONObject? = null
    ) {
        val params = buildFieldMap(
            "GBFunctionName" to funcName.toString(),
            "GBErrorLog" to errorLog.toString(),
        )
        if (payload != null) {
            params.putAll(buildFieldMap(
                "GBWrongUsagePayload" to payload
            ))
        }
        reportExceptionLevel(
            gbException, LogLevel.ERROR, getStandardStabilityCodeFunc(), this, params, "Common",
            null, "WRONG_USAGE"
        )
    }

    /**
     * TAG names the coroutines launched by report and post.
     */
    companion object {
        private const val TAG = "GamebaseInternalReport"
    }

    /**
     * Returns true when initialization has failed with a possibly terminated service before as well.
     * Any other result clears the stored flag.
     */
    private fun handleMaybeTerminatedService(gbException: GamebaseException?): Boolean {
        // Clearing the flag on every other outcome means only back-to-back failures of this kind
        // count.
        fun clearMaybeTerminatedService() {
            PreferencesUtil.remove("init_failed_maybe_terminated_service")
        }

        if (GamebaseExceptionUtil.isSuccess(gbException)) {
            clearMaybeTerminatedService()
            return false
        }
        // Only code 3 continues. A cause that is not a GamebaseException clears the flag, and so
        // does a missing cause, whose code then reads as null.
        if (gbException.code != 3) {
            clearMaybeTerminatedService()
            return false
        }
        val cause = gbException.cause
        if (cause != null && cause !is GamebaseException) {
            clearMaybeTerminatedService()
            return false
        }
        val causeCode = cause?.code
        // With code 3 and cause -4010001, the first occurrence stores true and returns false, so
        // the failure is still reported. The next identical failure finds the flag and returns
        // true, which suppresses that report.
        if (causeCode != -4010001 && causeCode != -4010202) {
            clearMaybeTerminatedService()
            return false
        }
        val alreadyFailed = PreferencesUtil.getEncryptedBoolean("init_failed_maybe_terminated_service", false)
        if (!alreadyFailed) {
            PreferencesUtil.putEncryptedBoolean("init_failed_maybe_terminated_service", true)
        }
        return alreadyFailed
    }

    /**
     * @param result GamebaseCoreDataInitializeResult 초기화 결과 및 에러 정보
     */
    private fun reportCoreDataInitFailure(result: GamebaseCoreDataInitializeResult) {
        // A repeated failure of the kind tracked there is skipped before the success check runs.
        if (handleMaybeTerminatedService(result.gbException)) {
            return
        }
        // A success cancels the queued multiple-init report, and a failure goes to runOnce with a
        // CountRule under the same key.
        if (GamebaseExceptionUtil.isSuccess(result.gbException)) {
            cancelQueuedTask("reportInitFailedMultipleTimes")
            return
        }
        runOnce("reportInitFailedMultipleTimes", CountRule()) {
            reportMultipleInitFailure(
                result.configuration,
                result.gbException
            )
        }
    }

}
