/*
 * Wraps one language's key-to-string map. Any missing key returns defaultLocalizedStringValue,
 * which is "-" unless another value is given, and the container's key lookup relies on that value
 * to skip languages.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.localization.LocalizedStringSet

class LocalizedStrings constructor(
    val languageCode: String,
    val localizedStringsMap: Map<String, String>,
    val defaultLocalizedStringValue: String = "-"
) : LocalizedStringSet {

    override fun getLocalizedStringKeys(): List<String> {
        return localizedStringsMap.keys.toList()
    }

    override fun getLocalizedString(localizedStringKey: String): String {
        return localizedStringsMap[localizedStringKey] ?: defaultLocalizedStringValue
    }

}
