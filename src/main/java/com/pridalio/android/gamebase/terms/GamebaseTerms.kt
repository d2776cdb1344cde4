package com.pridalio.android.gamebase.terms

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listener.AuthTokenUpdateListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil.isSuccess
import com.pridalio.android.gamebase.base.coroutine.GamebaseCoroutines
import com.pridalio.android.gamebase.base.coroutine.launchWithName
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.result.Outcome
import com.pridalio.android.gamebase.base.websocket.RequestInfo
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.observer.LaunchingInfoObserver
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.terms.listener.TermsListener
import com.pridalio.android.gamebase.terms.listener.TermsUpdateListener
import com.pridalio.android.gamebase.terms.request.QueryTermsRequest
import com.pridalio.android.gamebase.terms.request.UpdateTermsRequest
import com.pridalio.android.gamebase.protocol.WebSocketCallback
import com.pridalio.android.gamebase.protocol.WebSocketResponse
import java.net.URI
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Class for Gamebase Terms implementation.<br/>
 * This class includes those.<br/>
 * ・Query Terms<br/>
 * ・Update Terms<br/>
 * ・Show terms view
 * @suppress
 */
internal class GamebaseTerms : LaunchingInfoObserver, AuthTokenUpdateListener {

    /**
     * Channel for both query and update requests; the suspend helpers take a socket as a
     * parameter, and every caller in this class passes this field.
     */
    private val webSocket: GamebaseWebSocket
    /**
     * Written only by onLaunchingInfoUpdate; while it is null or empty, showTermsView fails with
     * error 2001.
     */
    private val termsUrl = AtomicReference<String?>(null)
    /**
     * -1 means no pending agreement sequence; it is reset to -1 after every successful update
     * send.
     */
    private val termsSeq = AtomicReference(-1)
    /**
     * Version of the latest agreement, reported to TermsUpdateListeners and written to preferences
     * after a successful update.
     */
    private val termsVersion = AtomicReference<String?>(null)
    // SDK에서 요청하는 Terms 갱신 데이터.
    private val updatePayload = AtomicReference<String?>(null)
    /**
     * Only members that are TermsUpdateListener are ever notified; the copy-on-write set lets add
     * and remove run while notifyListeners iterates.
     */
    private val listeners = CopyOnWriteArraySet<TermsListener>()
    /**
     * True only when the constructor receives a payload; it gates the failure branch of
     * requestUpdateTerms, which clears the saved data, notifies listeners and then clears this
     * flag, so that branch runs at most once.
     */
    private val updatePendingFlag = AtomicBoolean(false)
    /**
     * Comes from launching info and from the redirect's showtermsflag, and is cleared by a
     * successful update; while false, showTermsView returns without opening anything unless the
     * configuration forces it.
     */
    private val showTermsFlag = AtomicBoolean(false)
    /**
     * Set from opening the web view until its close callback; while set, a second showTermsView
     * fails with error 6925.
     */
    private val termsViewShown = AtomicBoolean(false)
    /**
     * Guards updateTerms against overlapping calls; it is cleared only in the wrapping callback
     * that updateTerms passes on.
     */
    private val updateInProgress = AtomicBoolean(false)

    /**
     * Each non-null argument replaces a default; a payload also marks an update as pending.
     * Example: (socket, 5, "1.0", payload) gives termsSeq 5 and updatePendingFlag true, while
     * (socket) alone leaves termsSeq at -1 and nothing pending.
     */
    constructor(
        webSocket: GamebaseWebSocket,
        termsSeq: Int? = null,
        termsVersion: String? = null,
        updateTermsPayload: String? = null,
    ) : super() {
        this.webSocket = webSocket
        if (termsSeq != null) {
            this.termsSeq.set(termsSeq)
        }
        if (termsVersion != null) {
            this.termsVersion.set(termsVersion)
        }
        if (updateTermsPayload != null) {
            updatePayload.set(updateTermsPayload)
            updatePendingFlag.set(true)
        }
    }

    // TERMS 팝업이 현재 떠 있는지 여부를 리턴함
    fun isTermsViewShown(): Boolean {
        return termsViewShown.get()
    }

    /**
     * Both values are overwritten on every launching update, so an update whose termsUrl is null
     * disables showTermsView until a later one supplies a URL.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        termsUrl.set(launchingInfo.termsUrl)
        showTermsFlag.set(launchingInfo.showTermsFlag)
    }

    /**
     * Removing every listener also silences the failure notification sent from requestUpdateTerms.
     */
    fun clearListeners() {
        listeners.clear()
    }

    fun removeListener(listener: TermsListener) {
        listeners.remove(listener)
    }

    /**
     * 약관 동의 정보를 저장하고, 로그인된 유저가 있으면 서버에 갱신을 요청한다.
     */
    @VisibleForTesting
    fun updateTermsWithPayload(
        termsSeq: Int,
        termsVersion: String,
        payload: JSONObject,
        callback: GamebaseCallback?,
    ) {
        // 파라미터로 받은 값 저장.
        this.termsSeq.set(termsSeq)
        this.termsVersion.set(termsVersion)
        // The payload is kept as text so it can be saved to preferences and rebuilt later by
        // onAuthTokenUpdate.
        updatePayload.set(payload.toString())

        // A null or empty user ID counts as not logged in, which selects the save-for-later path
        // below.
        val currentUser: String? = Gamebase.getUserID()
        // 유저 인증 정보를 가져온다.
        if (currentUser == null || currentUser.isEmpty()) {
            // Preferences 에 저장을 해둔다.
            PreferencesUtil.putEncryptedInt("terms_sequence", this.termsSeq.get())
            PreferencesUtil.putEncryptedString(
                "terms_version",
                this.termsVersion.get()
            )
            PreferencesUtil.putEncryptedString(
                "terms_update_payload",
                updatePayload.get()
            )
            // Null reports success although nothing was sent; handleUpdateResult is not run on
            // this path, so showTermsFlag keeps its value until the saved data is sent after
            // login.
            callback?.onCallback(null)
            return
        }

        // Sends right away; handleUpdateResult runs on the result, clearing showTermsFlag and
        // saving the version on success before the caller's callback sees it.
        requestUpdateTerms(
            webSocket,
            termsSeq,
            Gamebase.getUserID()!!,
            payload,
        ) { gamebaseException: GamebaseException? ->
            handleUpdateResult(this, callback, gamebaseException)
        }
    }

    /**
     * Public entry point that turns content items into the JSON payload and hands it to
     * updateTermsWithPayload.
     */
    fun updateTerms(
        termsSeq: Int,
        termsVersion: String,
        contentList: List<GamebaseTermsContent>,
        callback: GamebaseCallback?,
    ) {
        // A call made while another is running fails at once with error 6924 and leaves
        // updateInProgress unchanged.
        if (updateInProgress.get()) {
            callback?.onCallback(
                GamebaseError.newError("com.pridalio.android.gamebase.terms.GamebaseTerms", 6924)
            )
            return
        }

        // Stays set until the wrapping callback below runs, which happens on both the send path
        // and the no-user shortcut.
        updateInProgress.set(true)

        // Example: items (seq 10, agreed true) and (seq 11, agreed false) give
        // {"contents":[{"termsContentSeq":10,"agreed":true},{"termsContentSeq":11,"agreed":false}]};
        // an empty list, or any exception while building, gives "contents":[].
        val payload = JSONObject()
        val agreed = try {
            with (JSONArray()) {
                for (content in contentList) {
                    put(
                        JSONObject().apply {
                            put("termsContentSeq", content.termsContentSeq)
                            put("agreed", content.agreed)
                        }
                    )
                }

                this
            }
        } catch (e: Exception) {
            JSONArray()
        }
        payload.put("contents", agreed)

        updateTermsWithPayload(
            termsSeq,
            termsVersion,
            payload,
            GamebaseCallback { exception ->
                updateInProgress.set(false)
                // The flag is cleared before the caller's callback, so the caller may start
                // another update from inside it.
                callback?.onCallback(exception)
            }
        )
    }

    /**
     * Sends the sequence and payload of the failed request together with the currently stored
     * version.
     */
    private fun notifyListeners(
        termsSeq: Int,
        payload: JSONObject,
        gbException: GamebaseException,
    ) {
        // A missing version is reported as an empty string rather than null.
        val termsVersion = this.termsVersion.get() ?: ""
        listeners.filterIsInstance<TermsUpdateListener>()
            .forEach { it.onAfterTermsUpdated(termsSeq, termsVersion, payload, gbException) }
    }

    /**
     * Acts only when a payload is waiting and the token carries a user ID, then sends that payload
     * with the current termsSeq. On failure nothing is cleared, so the next token update sends it
     * again; this path neither runs handleUpdateResult nor notifies listeners.
     */
    override fun onAuthTokenUpdate(authToken: AuthToken, idPCode: String?, thirdIdPCode: String?) {
        val payload = updatePayload.get() ?: return
        val userId = authToken.userId
        if (userId.isNullOrEmpty()) return

        GamebaseCoroutines.defaultScope.launchWithName("onAuthTokenUpdate()") {
            // 로그인 전에 저장해 둔 약관 갱신 정보를 서버에 전달한다.
            val exception = suspendUpdateTermsRequest(
                webSocket,
                termsSeq.get(),
                userId,
                JSONObject(payload)
            )
            // Same cleanup as a successful requestUpdateTerms: the saved sequence and payload go
            // away and termsSeq returns to -1.
            if (isSuccess(exception)) {
                PreferencesUtil.remove("terms_sequence")
                PreferencesUtil.remove("terms_update_payload")
                updatePayload.set(null)
                termsSeq.set(-1)
            }
        }
    }

    fun addListener(listener: TermsListener) {
        listeners.add(listener)
    }

    /**
     * Show terms WebView.
     *
     * @param activity An Activity instance to show terms WebView.
     * @param terms The Terms configuration.
     * @param callback A callback to be invoked with the server callback status.
     */
    fun showTermsView(
        activity: Activity,
        terms: GamebaseTermsConfiguration?,
        callback: GamebaseDataCallback<GamebaseDataContainer>?,
    ) {
        // Checks run in this order: the agreed check first, so an agreed user gets a result even
        // when the URL is missing, then the URL, then the already-open view.
        Logger.d("GamebaseTerms", "showTermsView")
        // 약관 동의가 완료되었다면 종료
        if (!eitherTrue(showTermsFlag.get(), terms?.isForceShow == true)) {
            Logger.d("GamebaseTerms", "Close terms view. Already agreed.")
            // isTermsUIOpened=false with no error tells the caller nothing was shown.
            callback?.onCallback(buildTermsResult(false), null)
            return
        }
        // TermsService -> termsUrl 값 확인
        val termsUrl = this.termsUrl.get()
        // Also covers showTermsFlag being false but forced by the configuration while launching
        // info had no URL.
        if (termsUrl.isNullOrEmpty()) {
            val errorMsg = ("'showTermsFlag' is false or\n'launchingInfo' is null or" +
                    "\nthe 'termsUrl' is not exist in 'launching.app.termsService'.")
            Logger.w(
                "GamebaseTerms", "Terms URL error : $errorMsg"
            )
            callback?.onCallback(
                null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.terms.GamebaseTerms", 2001, errorMsg
                )
            )
            return
        }
        // Terms WebView 중복 실행 방지
        if (termsViewShown.get()) {
            val errorMsg = ("Gamebase Terms WebView is already shown. " +
                    "Try to make and show it again. The multiple web views are not allowed.")
            Logger.w("GamebaseTerms", "Close terms view : $errorMsg")
            callback?.onCallback(
                null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.terms.GamebaseTerms", 6925,
                    errorMsg
                )
            )
            return
        }
        // Marked before opening; the close callback is the only place that clears it. The page is
        // closed by onTermsAgreedResult after a successful update rather than on the custom-scheme
        // redirect itself.
        termsViewShown.set(true)
        // Construct configuration
        val configuration = GamebaseWebViewConfiguration.newBuilder()
            .setStyle(1)
            .setPopupCalcRule(1)
            .setPopupWidthDp(340)
            .setPopupHeightDp(286)
            .setNavigationBarVisible(false)
            .enableFixedFontSize(terms?.isFixedFontSize == true)
            .enableAutoCloseByCustomScheme(false)
            .build()

        Gamebase.WebView.showWebView(activity,
            termsUrl,
            configuration,
            { exception ->
                if (!isSuccess(exception)) {
                    callback?.onCallback(null, exception)
                }
                termsViewShown.set(false)
            },
            listOf("gamebase://"),
            { redirectUrl, exception ->
                onWebViewRedirect(
                    "gamebase://termsclose", this,
                    callback, activity, redirectUrl, exception
                )
            })
    }

    /**
     * 유저의 약관 정보를 가져옴
     */
    fun queryTerms(callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        // The request and callback run inside a launched coroutine, so the callback fires after
        // this method has returned; a null user ID is passed through unchanged.
        GamebaseCoroutines.defaultScope.launchWithName("suspendQueryTermsRequest()") {
            val response = suspendQueryTermsRequest(
                webSocket, Gamebase.getUserID()
            )
            when (response) {
                is Outcome.Success -> {
                    Logger.v("GamebaseTerms", "suspendQueryTermsRequest() response : ${response.value}")

                    // The success value is the whole response text; only its "terms" field is
                    // handed to GamebaseQueryTermsResult.from.
                    val terms = JSONObject(response.value.toString()).getString("terms")

                    Logger.v("GamebaseTerms", "terms : $terms")

                    callback?.onCallback(GamebaseQueryTermsResult.from(terms), null)
                }
                is Outcome.Failure -> {
                    callback?.onCallback(null, response.error)
                }
            }
        }
    }

    /**
     * Query Terms SUSPEND 함수
     */
    @VisibleForTesting
    suspend fun suspendQueryTermsRequest(
        webSocket: GamebaseWebSocket,
        userId: String?,
    ): Outcome<GamebaseException?, String> = suspendCoroutine { continuation: Continuation<Outcome<GamebaseException?, String>> ->
        Logger.v("GamebaseTerms", "suspendQueryTermsRequest()")
        // Turns the callback-based request into a suspend call. Each branch resumes exactly
        // once and returns, checked in order: transport error, missing response, server-reported
        // failure, success.
        val request = QueryTermsRequest(userId)
        webSocket.request(request,
            object : WebSocketCallback {
                override fun onResponse(
                    requestContext: RequestInfo,
                    response: WebSocketResponse?,
                    gamebaseException: GamebaseException?,
                ) {
                    Logger.v("GamebaseTerms", "QueryTermsRequest() response : $response")

                    if (!isSuccess(gamebaseException)) {
                        continuation.resume(Outcome.failure(gamebaseException))
                        return
                    }

                    if (response == null) {
                        continuation.resume(Outcome.failure(newNullResponseError()))
                        return
                    }

                    // Server-side failures become an exception tagged with this request's API ID.
                    if (!response.isSuccess()) {
                        continuation.resume(
                            Outcome.failure(
                                response.toGamebaseException(
                                    "com.pridalio.android.gamebase.terms.GamebaseTerms", request.getApiId()
                                )
                            )
                        )
                    } else {
                        try {
                            // Success carries the raw response text; the "terms" key is read later
                            // by queryTerms.
                            continuation.resume(Outcome.success(response.toString()))
                        } catch (e: Exception) {
                            continuation.resume(
                                Outcome.failure(
                                    GamebaseError.newErrorWithAppendMessage(
                                        "com.pridalio.android.gamebase.terms.GamebaseTerms",
                                        6999,
                                        "The 'terms' key is not exist in response."
                                    )
                                )
                            )
                        }
                    }
                }
            })
    }

    /**
     * Update Terms Request를 실행한다.
     */
    @VisibleForTesting
    fun requestUpdateTerms(
        webSocket: GamebaseWebSocket,
        termsSeq: Int,
        userId: String,
        payload: JSONObject,
        callback: GamebaseCallback? = null,
    ) {
        // The caller's callback runs before any cleanup. On success, the saved sequence and
        // payload are removed but terms_version stays. On failure, saved data is wiped and
        // listeners are told only when an update was pending from the constructor; otherwise a
        // failure leaves everything in place.
        GamebaseCoroutines.defaultScope.launchWithName("requestUpdateTerms()") {
            val exception = suspendUpdateTermsRequest(webSocket, termsSeq, userId, payload)

            callback?.onCallback(exception)

            if (isSuccess(exception)) {
                PreferencesUtil.remove("terms_sequence")
                PreferencesUtil.remove("terms_update_payload")
                updatePayload.set(null)
                this@GamebaseTerms.termsSeq.set(-1)
            } else if (updatePendingFlag.get()) {
                // 실패 시 대기 중인 갱신 정보를 지우고 리스너에 결과를 전달한다.
                PreferencesUtil.remove("terms_sequence")
                PreferencesUtil.remove("terms_version")
                PreferencesUtil.remove("terms_update_payload")
                updatePendingFlag.set(false)
                // Reached only when isSuccess rejected the exception, so listeners always receive
                // the failure that caused it.
                notifyListeners(termsSeq, payload, exception)
            }
        }
    }

    /**
     * Update Terms SUSPEND 함수
     */
    @VisibleForTesting
    suspend fun suspendUpdateTermsRequest(
        webSocket: GamebaseWebSocket,
        termsSeq: Int,
        userId: String,
        payload: JSONObject,
    ): GamebaseException? = suspendCoroutine { continuation: Continuation<GamebaseException?> ->
        Logger.v(
            "GamebaseTerms", "suspendUpdateTermsRequest($userId, $payload)"
        )
        // Null is the success result; callers test it with isSuccess rather than comparing types.
        val request = UpdateTermsRequest(
            termsSeq,
            userId,
            payload
        )
        webSocket.request(request,
            object : WebSocketCallback {
                override fun onResponse(
                    requestContext: RequestInfo,
                    response: WebSocketResponse?,
                    gamebaseException: GamebaseException?,
                ) {
                    Logger.v("GamebaseTerms", "UpdateTermsRequest() response : $response")

                    // A transport error is returned as-is, ahead of any look at the response.
                    if (!isSuccess(gamebaseException)) {
                        continuation.resume(gamebaseException)
                        return
                    }

                    if (response == null) {
                        continuation.resume(newNullResponseError())
                        return
                    }

                    if (!response.isSuccess()) {
                        continuation.resume(
                            response.toGamebaseException(
                                "com.pridalio.android.gamebase.terms.GamebaseTerms", request.getApiId()
                            )
                        )
                    } else {
                        continuation.resume(null)
                    }
                }
            })
    }

    /**
     * Helpers here take the instance explicitly so they can reach its private atomic fields.
     */
    companion object {
        /**
         * Build for Terms Result
         * @param isTermsUIOpened If terms web view was shown, this variable will be true. If not shown, false.
         * @param agreePush (Optional) The Agreed Push option.
         */
        private fun buildTermsResult(
            isTermsUIOpened: Boolean,
            agreePush: String? = null,
        ): GamebaseDataContainer {
            // Example: buildTermsResult(false) gives {"isTermsUIOpened":false}. With agreePush
            // "true", that value is added and a pushConfiguration object is appended when
            // PushConfiguration.from accepts the intermediate JSON.
            return with (JSONObject()) {
                put("isTermsUIOpened", isTermsUIOpened)
                agreePush?.let {
                    put("agreePush", it)
                    // The intermediate container already holds isTermsUIOpened and agreePush, so
                    // PushConfiguration.from reads exactly those two keys.
                    val tempContainer = GamebaseDataContainer(this.toString())
                    val pushConfiguration = PushConfiguration.from(tempContainer)
                    // When PushConfiguration.from returns null, only the two plain keys are
                    // returned.
                    if (pushConfiguration != null) {
                        put(
                            "pushConfiguration",
                            JSONObject().apply {
                                put(
                                    "pushEnabled",
                                    pushConfiguration.pushEnabled
                                )
                                put(
                                    "adAgreement",
                                    pushConfiguration.adAgreement
                                )
                                put(
                                    "adAgreementNight",
                                    pushConfiguration.adAgreementNight
                                )
                            }
                        )
                    }
                }
                GamebaseDataContainer(toString())
            }
        }

        /**
         * Handle Terms Update Result from WebSocket.
         */
        private fun handleUpdateResult(
            terms: GamebaseTerms,
            callback: GamebaseCallback?,
            exception: GamebaseException?,
        ) {
            // On success, the next showTermsView returns at once unless forced, and the version
            // survives in preferences; the callback runs whatever the outcome.
            if (isSuccess(exception)) {
                terms.showTermsFlag.set(false)
                PreferencesUtil.putEncryptedString(
                    "terms_version",
                    terms.termsVersion.get()
                )
            }
            callback?.onCallback(exception)
        }

        /**
         * Handle result from WebView Redirect.
         */
        private fun onWebViewRedirect(
            schemaAgreedTerms: String,
            terms: GamebaseTerms,
            callback: GamebaseDataCallback<GamebaseDataContainer>?,
            activity: Activity,
            redirectUrl: String?,
            exception: GamebaseException?,
        ) {
            // Acts only on a successful redirect that starts with the termsclose scheme; anything
            // else, including failures, is ignored without notifying the caller.
            if (isSuccess(exception) && !redirectUrl.isNullOrEmpty() &&
                redirectUrl.startsWith(schemaAgreedTerms)) {
                // termsclose?agreepush=true&showtermsflag=true&termsseq=1234567&termsversion=1.0.0
                try {
                    // Example: "agreepush=true&termsseq=1234567" becomes
                    // [("agreepush","true"),("termsseq","1234567")]. A pair without "=", or a URL
                    // with no query, throws and the catch below drops the whole redirect.
                    val data = URI(redirectUrl).query.split("&")
                        .map { it.split("=").run { get(0) to get(1) } }
                    val agreePush = data.firstOrNull { it.first == "agreepush" }
                        ?.second
                    val showTermsFlag = data.firstOrNull { it.first == "showtermsflag" }
                        ?.second
                    // A missing termsseq becomes -1; a non-numeric one throws and ends the
                    // redirect handling.
                    val termsSeq = data.firstOrNull { it.first == "termsseq" }
                        ?.second?.toInt() ?: -1
                    val termsVersion = data.firstOrNull { it.first == "termsversion" }
                        ?.second ?: ""
                    // Without queryterms, an empty JSON object is sent as the payload.
                    val queryTerms = data.firstOrNull { it.first == "queryterms" }?.let {
                        decodeUrl(it.second)
                    } ?: JSONObject().toString()
                    // The decoded text must be a JSON object; anything else throws here and
                    // nothing is sent.
                    val contents = JSONObject(queryTerms)

                    Logger.v("GamebaseTerms", "agreePush : $agreePush")
                    Logger.v("GamebaseTerms", "showTermsFlag : $showTermsFlag")
                    Logger.v("GamebaseTerms", "termsSeq : $termsSeq")
                    Logger.v("GamebaseTerms", "termsVersion : $termsVersion")
                    Logger.v("GamebaseTerms", "queryTerms : $queryTerms")
                    Logger.v("GamebaseTerms", "contents : $contents")

                    // terms update 요청
                    terms.updateTermsWithPayload(
                        termsSeq,
                        termsVersion,
                        contents,
                    ) { updateException: GamebaseException? ->
                        onTermsAgreedResult(
                            showTermsFlag, terms, agreePush, callback,
                            activity, updateException
                        )
                    }
                } catch (e: Exception) {
                    // URL 파라미터를 추출하다가 문제 생기면 넘어감
                }
            }
        }

        /**
         * When terms agreed successfully, this method will be called.
         */
        private fun onTermsAgreedResult(
            showTermsFlag: String?,
            terms: GamebaseTerms,
            agreePush: String?,
            callback: GamebaseDataCallback<GamebaseDataContainer>?,
            activity: Activity,
            exception: GamebaseException?,
        ) {
            // This runs after handleUpdateResult, so a "true" or "false" from the redirect
            // overrides the flag it just cleared; any other value keeps it cleared. On failure the
            // caller is not called and the page stays open.
            if (isSuccess(exception)) {
                when (showTermsFlag) {
                    "true" -> terms.showTermsFlag.set(true)
                    "false" -> terms.showTermsFlag.set(false)
                }
                val updateContainer = buildTermsResult(true, agreePush)
                Logger.v("GamebaseTerms", "GamebaseDataContainer : $updateContainer")
                callback?.onCallback(updateContainer, null)
                // Closing triggers the close callback passed in showTermsView, which clears
                // termsViewShown.
                Gamebase.WebView.closeWebView(activity)
            }
        }

        /**
         * Return true if either boolean is true, otherwise false.
         */
        private fun eitherTrue(either1: Boolean, either2: Boolean): Boolean {
            // Keeps the showTermsView condition readable: launching info or a forced configuration
            // can each require showing the terms.
            return either1 || either2
        }
    }

}
