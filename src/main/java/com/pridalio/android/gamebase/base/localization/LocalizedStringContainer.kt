package com.pridalio.android.gamebase.base.localization

/**
 * The localized strings of every loaded language, by language code.
 */
interface LocalizedStringContainer {
    fun getLanguageCodes(): List<String>

    fun getLocalizedStringsOrEmpty(languageCode: String): LocalizedStringSet

    /** The string of one key in each language that has it, by language code. */
    fun getLocalizedStringsByKey(localizedStringKey: String): Map<String, String>

    fun getLocalizedStrings(languageCode: String): LocalizedStringSet

    fun getLocalizedStringsMap(): Map<String, LocalizedStringSet>
}
