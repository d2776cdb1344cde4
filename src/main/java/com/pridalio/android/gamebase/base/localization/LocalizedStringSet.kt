package com.pridalio.android.gamebase.base.localization

/**
 * The localized strings of one language, by key.
 */
interface LocalizedStringSet {
    fun getLocalizedStringKeys(): List<String>

    fun getLocalizedString(localizedStringKey: String): String
}
