/*
 * Wraps the launching response JSON text and reads each property from it anew on every access
 * through JsonUtil.findValue, so nothing is cached between reads.
 */
package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.JsonUtil

/**
 * The launching response of the Gamebase server, kept as its JSON text; the properties read
 * their paths in it (launching.app..., launching.stability, ...).
 */
class LaunchingInfo(private val json: String) {
    val appTypeCode: String? get() = JsonUtil.findValue(json, "launching.app.typeCode")
    val defaultLanguageCodeFromLaunching: String? get() = JsonUtil.findValue(json, "launching.app.language.defaultLanguage")
    val deviceLanguageCodeFromLaunching: String? get() = JsonUtil.findValue(json, "launching.app.language.deviceLanguage")
    val termsUrl: String? get() = JsonUtil.findValue(json, "launching.app.termsService.url")
    /**
     * A missing or non-"true" value reads as false, since String?.toBoolean() is true only for
     * "true", ignoring case.
     */
    val showTermsFlag: Boolean get() = JsonUtil.findValue(json, "launching.app.termsService.show").toBoolean()
    val stability: LaunchingStability?
        get() = JsonUtil.findValue(json, "launching.stability")?.let { JsonUtil.fromJson(it, LaunchingStability::class.java) }

    fun findValue(path: String): String? = JsonUtil.findValue(json, path)

    /**
     * Returns the stored text unchanged, as toString() does.
     */
    fun toJsonString(): String = json

    override fun toString(): String = json
}
