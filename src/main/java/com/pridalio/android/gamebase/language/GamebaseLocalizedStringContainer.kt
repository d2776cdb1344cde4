/*
 * Keeps one LocalizedStrings set per language in a map keyed by lowercased language code. The map
 * is filled through the put methods or loadFromJson and read by lookups by code or by key. The put
 * methods and the lookups that take a code lowercase it, so "EN" and "en" share an entry.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.localization.LocalizedStringContainer
import com.pridalio.android.gamebase.base.log.Logger

class GamebaseLocalizedStringContainer : LocalizedStringContainer {

    companion object {
        private const val TAG = "GamebaseLocalizedStringContainer"
    }

    /**
     * 언어별로 분류된 localized string 정보들이 저장되는 곳<br></br>
     * key - language code ([java.util.Locale.ROOT]를
     * 기준으로 소문자로 변환한 값)<br></br>
     * value - [LocalizedStrings]
     */
    private val localizedStringsByLanguage = mutableMapOf<String, LocalizedStrings>()

    override fun getLanguageCodes() = localizedStringsByLanguage
        .keys.toList()

    /**
     * On a miss this returns a new empty set that is not stored, so callers never get null and the
     * map stays unchanged.
     */
    override fun getLocalizedStringsOrEmpty(languageCode: String): LocalizedStrings {
        return getLocalizedStringsMap()[languageCode.lowercase()]
            ?: LocalizedStrings(languageCode.lowercase(), mutableMapOf())
    }

    /**
     * A language is included only when its value differs from that set's default. For example,
     * with en {ok: OK} and ko {}, the key ok yields only en → OK. A stored value equal to the
     * default is left out too.
     */
    override fun getLocalizedStringsByKey(localizedStringKey: String): Map<String, String> {
        val result = mutableMapOf<String, String>()
        getLocalizedStringsMap().forEach { (languageCode, localizedStrings) ->
            if (localizedStrings.getLocalizedString(localizedStringKey) !=
                localizedStrings.defaultLocalizedStringValue
            ) {
                result[languageCode] = localizedStrings.getLocalizedString(localizedStringKey)
            }
        }
        return result
    }

    override fun getLocalizedStrings(languageCode: String): LocalizedStrings {
        return getLocalizedStringsOrEmpty(languageCode.lowercase())
    }

    /**
     * This returns the live map rather than a copy, so writes made through it skip the lowercasing
     * that the put methods apply.
     */
    override fun getLocalizedStringsMap(): MutableMap<String, LocalizedStrings> {
        return localizedStringsByLanguage
    }

    /**
     * 현재 container 내의 모든 데이터를 다 지움.
     */
    fun clear() = getLocalizedStringsMap().clear()

    fun hasLanguage(languageCode: String) = getLocalizedStringsMap().containsKey(languageCode.lowercase())

    /**
     * Entries from the other container replace entries here that have the same code, and both maps
     * then hold the same LocalizedStrings objects.
     */
    fun mergeFrom(gamebaseLocalizedStringContainer: GamebaseLocalizedStringContainer) =
        getLocalizedStringsMap().putAll(gamebaseLocalizedStringContainer.getLocalizedStringsMap())

    fun putLanguage(languageCode: String, localizedStringsMap: Map<String, String>) {
        getLocalizedStringsMap()[languageCode.lowercase()] = LocalizedStrings(
            languageCode = languageCode.lowercase(), localizedStringsMap = localizedStringsMap
        )
    }

    /**
     * The set is rebuilt, so its defaultLocalizedStringValue goes back to the constructor default.
     */
    fun putLanguage(localizedStrings: LocalizedStrings) {
        putLanguage(localizedStrings.languageCode.lowercase(), localizedStrings.localizedStringsMap)
    }

    /**
     * 여러 language 데이터를 저장한다.
     */
    fun putAllLanguages(localizedStringsMap: Map<String, Map<String, String>>) {
        for ((languageCode, single) in localizedStringsMap) {
            getLocalizedStringsMap()[languageCode.lowercase()] = LocalizedStrings(languageCode.lowercase(), single)
        }
    }

    /**
     * A parse failure is logged and treated as an empty map, which leaves the container unchanged.
     * Languages absent from the JSON are kept.
     */
    fun loadFromJson(localizedRawStrings: String) {
        val map: MutableMap<String, MutableMap<String, String>> = try {
            JsonUtil.fromJson(localizedRawStrings, MutableMap::class.java) as MutableMap<String, MutableMap<String, String>>
        } catch (e: Exception) {
            Logger.e(TAG, "Could not load resource file. This file does not exist or has invalid format.")
            mutableMapOf()
        }
        putAllLanguages(map)
    }

}
