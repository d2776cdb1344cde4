package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import org.json.JSONObject

/** What the user agreed to for push, and the language of the pushes (null: the display language). */
class PushConfiguration @JvmOverloads constructor(
    val pushEnabled: Boolean,
    val adAgreement: Boolean,
    val adAgreementNight: Boolean,
    val displayLanguageCode: String? = null
) : ValueObject() {
    companion object {
        /**
         * From a terms result: when the terms view was opened and agreed with "agreePush" (the
         * agreements "pushEnabled,adAgreement,adAgreementNight" as "true"/"false", missing ones
         * false), else null.
         */
        @JvmStatic
        fun from(container: GamebaseDataContainer): PushConfiguration? {
            val json = JSONObject(container.json)
            val agreePush = json.optString("agreePush")
            if (!json.optBoolean("isTermsUIOpened") || agreePush.isEmpty()) {
                return null
            }
            val agreements = agreePush.split(",").map { it.trim().toBoolean() }
            return PushConfiguration(agreements[0], agreements.getOrElse(1) { false }, agreements.getOrElse(2) { false })
        }
    }
}
