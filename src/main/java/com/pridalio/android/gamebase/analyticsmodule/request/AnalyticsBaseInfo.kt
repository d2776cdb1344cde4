/*
 * Holds the app's id and versions, which are fixed at construction, and the logged-in user's id,
 * token and IdP codes, which are set later. AnalyticsRequest reads every one of these values when
 * it is built.
 */
package com.pridalio.android.gamebase.analyticsmodule.request

/** The app and the logged-in user that every analytics request names. */
class AnalyticsBaseInfo(val appId: String, val appVersion: String, val serverApiVersion: String) {
    /**
     * Null until a setter runs, so a request built before that carries a null userId.
     */
    private var userId: String? = null
    private var accessToken: String? = null
    private var idPCode: String? = null
    private var thirdIdPCode: String? = null

    fun getUserId(): String? = userId
    fun setUserId(userId: String?) { this.userId = userId }
    fun getAccessToken(): String? = accessToken
    fun setAccessToken(accessToken: String?) { this.accessToken = accessToken }
    fun getIdPCode(): String? = idPCode
    fun setIdPCode(idPCode: String?) { this.idPCode = idPCode }
    fun getThirdIdPCode(): String? = thirdIdPCode
    fun setThirdIdPCode(thirdIdPCode: String?) { this.thirdIdPCode = thirdIdPCode }
}
