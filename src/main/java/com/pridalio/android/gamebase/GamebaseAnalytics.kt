/*
 * Reports game user data, level-ups and completed purchases to the server over a WebSocket, then
 * passes each result to the registered listeners of the matching type. configure must run first:
 * it creates baseInfo and sets the initialized flag. onAuthTokenUpdate must then store a user id
 * before any request is sent; until both have happened, each API call reports NOT_INITIALIZED or
 * NOT_LOGGED_IN to its fixed callback and sends nothing. setGameUserData and setLevelUpData share
 * gameUserData, and the gameUserDataSet flag decides whether a call creates it or updates it. Each
 * request wraps one of the three log-only callbacks and notifies listeners once the response
 * arrives.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.analyticsmodule.listener.GameUserDataListener
import com.pridalio.android.gamebase.analyticsmodule.listener.IapListener
import com.pridalio.android.gamebase.analyticsmodule.listener.LevelUpDataListener
import com.pridalio.android.gamebase.analyticsmodule.listener.Listener
import com.pridalio.android.gamebase.analyticsmodule.listener.MessageListener
import com.pridalio.android.gamebase.analyticsmodule.listener.PaymentListener
import com.pridalio.android.gamebase.analyticsmodule.request.AnalyticsBaseInfo
import com.pridalio.android.gamebase.analyticsmodule.request.CompletePurchaseRequest
import com.pridalio.android.gamebase.analyticsmodule.request.SetGameUserDataRequest
import com.pridalio.android.gamebase.analyticsmodule.request.SetLevelUpDataRequest
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listener.AuthTokenUpdateListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.websocket.RequestInfo
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.observer.LaunchingInfoObserver
import com.pridalio.android.gamebase.purchaseevent.listener.PurchaseReceiptListener
import com.pridalio.android.gamebase.purchaseevent.listener.PurchaseResultListener
import com.pridalio.android.gamebase.protocol.WebSocketCallback
import com.pridalio.android.gamebase.protocol.WebSocketRequest
import com.pridalio.android.gamebase.protocol.WebSocketResponse
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmField

internal class GamebaseAnalytics(private val gamebaseWebSocket: GamebaseWebSocket) : LaunchingInfoObserver(),
    AuthTokenUpdateListener, PurchaseResultListener, PurchaseReceiptListener {

    companion object {
        private const val TAG = "GamebaseAnalytics"
    }

    /**
     * Read only after initialized is checked, because reading a lateinit property before configure
     * assigns it throws.
     */
    private lateinit var baseInfo: AnalyticsBaseInfo
    private val initialized = AtomicBoolean(false)
    /**
     * The notify loops iterate over a snapshot, so a listener may add or remove listeners while it
     * is being called. Adding the same listener twice registers it once.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()
    /**
     * Tells whether gameUserData has been seeded yet; getAndSet on it picks between creating the
     * data and updating it.
     */
    private val gameUserDataSet = AtomicBoolean(false)

    var gameUserData: GameUserData? = null
        private set

    /**
     * Three fixed callbacks that only log failures. Every request path calls one of them, and the
     * guard branches also call them with a null response.
     */
    @JvmField
    val setGameUserDataCallback: ResponseCallback = SetGameUserDataCallback()
    @JvmField
    val setLevelUpDataCallback: ResponseCallback = SetLevelUpDataCallback()
    @JvmField
    val completePurchaseCallback: ResponseCallback = SendPurchaseCompleteCallback()

    fun clearListeners() {
        listeners.clear()
    }

    //////////////////////////////////////////////////////////////////////////////////////////// API

    // Gamebase API
    fun setGameUserData(userData: GameUserData) {
        Logger.d(TAG, "setGameUserData called.")
        // Must come before the baseInfo access below, which would throw if configure had never
        // run.
        if (!initialized.get()) {
            val gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            setGameUserDataCallback.onResponse(null, gbException)
            return
        }

        // Only null is rejected here; an empty user id passes and the request is sent.
        if (baseInfo.getUserId() == null) {
            val gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            setGameUserDataCallback.onResponse(null, gbException)
            return
        }

        // Merges before sending so the request carries the combined data. The !! below holds
        // because updateGameUserData either assigns a non-null value or merges into the existing
        // one.
        updateGameUserData(userData)
        sendRequest(SetGameUserDataRequest(gameUserData!!, baseInfo),
            object : ResponseCallback() {
                override fun onResponse(response: WebSocketResponse?, exception: GamebaseException?) {
                    setGameUserDataCallback.onResponse(response, exception)
                    // gameUserData is read when the response arrives, so listeners see its state
                    // at that moment, not at send time.
                    notifyGameUserDataListeners(gameUserData?.userLevel, gameUserData, exception)
                }
            })
    }

    fun setLevelUpData(levelUpData: LevelUpData) {
        Logger.d(TAG, "setLevelUpData called.")
        if (!initialized.get()) {
            val gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            setLevelUpDataCallback.onResponse(null, gbException)
            return
        }

        if (baseInfo.getUserId() == null) {
            val gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            setLevelUpDataCallback.onResponse(null, gbException)
            return
        }

        // If no game user data exists yet, this creates one that holds only the new level, so the
        // !! on the next line is satisfied.
        updateUserLevel(levelUpData)
        sendRequest(SetLevelUpDataRequest(levelUpData, gameUserData!!, baseInfo),
            object : ResponseCallback() {
                override fun onResponse(response: WebSocketResponse?, exception: GamebaseException?) {
                    setLevelUpDataCallback.onResponse(response, exception)
                    // The level comes from gameUserData, which updateUserLevel set to
                    // levelUpData.userLevel before the send.
                    notifyLevelUpDataListeners(gameUserData?.userLevel, levelUpData, exception)
                }
            })
    }

    /**
     * Launching info updates are received but ignored.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {}

    //////////////////////////////////////////////////////////////////////////////////////// Listener

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Only onAuthTokenUpdate calls this, with a "new != old" user id message.
     */
    private fun notifyMessageListeners(message: String) {
        for (listener in listeners) {
            if (listener is MessageListener) {
                listener.onMessage(message)
            }
        }
    }

    /**
     * Each notify method filters the shared set by listener type, so one object that implements
     * several listener interfaces gets every matching event.
     */
    private fun notifyGameUserDataListeners(userLevel: Int?, gameUserData: GameUserData?, error: GamebaseException?) {
        for (listener in listeners) {
            if (listener is GameUserDataListener) {
                listener.onSetGameUserData(userLevel, gameUserData, error)
            }
        }
    }

    private fun notifyLevelUpDataListeners(userLevel: Int?, levelUpData: LevelUpData?, error: GamebaseException?) {
        for (listener in listeners) {
            if (listener is LevelUpDataListener) {
                listener.onSetLevelUp(userLevel, levelUpData, error)
            }
        }
    }

    private fun notifyPaymentListeners(userLevel: Int?, paymentSeq: String?, error: GamebaseException?) {
        for (listener in listeners) {
            if (listener is PaymentListener) {
                listener.onPaymentComplete(userLevel, paymentSeq, error)
            }
        }
    }

    /**
     * Called for every purchase result, whether it succeeded or failed, with the level known at
     * that moment (null if no game user data is set).
     */
    private fun notifyIapListeners(iapAppKey: String,
                                   storeCode: String,
                                   itemSeq: Long?,
                                   productId: String?,
                                   payload: String?,
                                   receipt: PurchasableReceipt?,
                                   userLevel: Int?,
                                   error: GamebaseException?) {
        for (listener in listeners) {
            if (listener is IapListener) {
                listener.onPurchaseStarted(iapAppKey, storeCode, itemSeq, productId, payload, receipt, userLevel, error)
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////// values

    // Drops the request info argument and hands only the response and the error on.
    abstract class ResponseCallback : WebSocketCallback {
        /**
         * Subclasses implement only this two-argument form. The request info is not passed to them.
         */
        abstract fun onResponse(response: WebSocketResponse?, exception: GamebaseException?)

        /**
         * Lets one callback object serve both as the WebSocketCallback handed to sendRequest and
         * as a plain two-argument callback called by the guard branches.
         */
        override fun onResponse(requestInfo: RequestInfo, response: WebSocketResponse?, exception: GamebaseException?) {
            onResponse(response, exception)
        }
    }

    private class SendPurchaseCompleteCallback : ResponseCallback() {
        override fun onResponse(response: WebSocketResponse?, exception: GamebaseException?) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.")
                Logger.w(TAG, exception.toString())
            }

            // A null response with no exception logs nothing. An exception and an unsuccessful
            // response together log twice.
            if (response != null && !response.isSuccess()) {
                Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.")
                Logger.w(TAG, response.getResultMessage())
            }
        }
    }

    private class SetGameUserDataCallback : ResponseCallback() {
        override fun onResponse(response: WebSocketResponse?, exception: GamebaseException?) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSetGameUserData is failed.")
                Logger.w(TAG, exception.toString())
            }

            if (response != null && !response.isSuccess()) {
                Logger.w(TAG, "RequestCompleteSetGameUserData is failed.")
                Logger.w(TAG, response.getResultMessage())
            }
        }
    }

    private class SetLevelUpDataCallback : ResponseCallback() {
        override fun onResponse(response: WebSocketResponse?, exception: GamebaseException?) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.")
                Logger.w(TAG, exception.toString())
            }

            if (response != null && !response.isSuccess()) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.")
                Logger.w(TAG, response.getResultMessage())
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////// private

    private fun sendRequest(request: WebSocketRequest, callback: WebSocketCallback) {
        // The lambda adapts the socket's reply to callback, and ResponseCallback then drops
        // requestInfo before the subclass code runs.
        gamebaseWebSocket.request(request
        ) { requestInfo: RequestInfo, response: WebSocketResponse?, exception: GamebaseException? -> callback.onResponse(requestInfo, response, exception) }
    }

    private fun updateGameUserData(newGameUserData: GameUserData) {
        // getAndSet returns the old value and sets true in one step, so only the first caller
        // since the last reset assigns. For example, setLevelUpData(level 5) first creates
        // GameUserData(5); a later setGameUserData merges its values into that object.
        if (!gameUserDataSet.getAndSet(true)) {
            gameUserData = newGameUserData
        } else {
            gameUserData!!.mergeWith(newGameUserData)
        }
    }

    private fun updateUserLevel(levelUpData: LevelUpData) {
        if (!gameUserDataSet.getAndSet(true)) {
            gameUserData = GameUserData(levelUpData.userLevel)
        } else {
            // Keeps the other fields and overwrites only the level.
            gameUserData!!.userLevel = levelUpData.userLevel
        }
    }

    //////////////////////////////////////////////////////////////////////////////////// internal

    fun configure(configuration: GamebaseConfiguration) {
        val appId = configuration.appId
        val appVersion = configuration.appVersion
        val serverApiVersion = configuration.serverApiVersion
        // Calling configure again only logs. The new AnalyticsBaseInfo replaces the old one before
        // the flag is set, so values set by onAuthTokenUpdate stay on the replaced object.
        baseInfo = AnalyticsBaseInfo(appId, appVersion, serverApiVersion)
        // The first call flips false to true and stays silent; each later call fails the compare
        // and only logs.
        if (!initialized.compareAndSet(false, true)) {
            Logger.d(TAG, "GamebaseAnalytics was already initialized. Initialize again.")
        }
    }

    // A different user than the stored one clears the cached game user data.
    override fun onAuthTokenUpdate(authToken: AuthToken, idPCode: String?, thirdIdPCode: String?) {
        // Token updates that arrive before configure are dropped, so the user id stays unset and
        // requests report NOT_LOGGED_IN until the next token update.
        if (!initialized.get()) {
            return
        }

        // A null or empty stored id counts as a first login and clears nothing. Stored "A" and
        // incoming "B" clear the data and send "B != A". The same id keeps the cached data.
        if (!baseInfo.getUserId().isNullOrEmpty()
            && authToken.userId != baseInfo.getUserId()) {
            gameUserData = null
            gameUserDataSet.set(false)
            notifyMessageListeners("${authToken.userId} != ${baseInfo.getUserId()}")
        }

        // Runs on every accepted update, so baseInfo always holds the latest token and IdP codes.
        with(baseInfo) {
            setUserId(authToken.userId)
            setAccessToken(authToken.accessToken)
            setIdPCode(idPCode)
            setThirdIdPCode(thirdIdPCode)
        }
    }

    override fun onPurchaseResult(iapAppKey: String, storeCode: String,
                                  itemSeq: Long?, gamebaseProductId: String?, payload: String?,
                                  purchasableReceipt: PurchasableReceipt?, gbException: GamebaseException?) {
        notifyIapListeners(iapAppKey, storeCode, itemSeq, gamebaseProductId, payload, purchasableReceipt, gameUserData?.userLevel, gbException)

        // Only a successful result that has a receipt is reported as complete; failures reach the
        // IAP listeners only.
        if (purchasableReceipt != null && gbException == null) {
            completePurchase(storeCode, purchasableReceipt.paymentSeq)
        }
    }

    /**
     * A receipt delivered on its own goes straight to completion, with no IAP listener
     * notification.
     */
    override fun onPurchaseReceipt(storeCode: String, purchasableReceipt: PurchasableReceipt) {
        completePurchase(storeCode, purchasableReceipt.paymentSeq)
    }

    /**
     * Shares the guard order of the other API methods but does not need game user data.
     */
    fun completePurchase(storeCode: String, paymentSeq: String) {
        Logger.d(TAG, "completePurchase called.($storeCode)")
        if (!initialized.get()) {
            val gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_INITIALIZED)
            completePurchaseCallback.onResponse(null, gbException)
            return
        }

        if (baseInfo.getUserId() == null) {
            val gbException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAnalytics", GamebaseError.NOT_LOGGED_IN)
            completePurchaseCallback.onResponse(null, gbException)
            return
        }

        // Unlike the other two requests, gameUserData may be null here if neither setter has run
        // since the last reset.
        sendRequest(CompletePurchaseRequest(paymentSeq, gameUserData, baseInfo),
            object : ResponseCallback() {
                override fun onResponse(response: WebSocketResponse?, exception: GamebaseException?) {
                    completePurchaseCallback.onResponse(response, exception)
                    // Payment listeners receive the same paymentSeq that was sent, whether the
                    // request succeeded or not.
                    notifyPaymentListeners(gameUserData?.userLevel, paymentSeq, exception)
                }
            })
    }
}
