/*
 * Holds the loaded localized strings and decides which language code to read them with. initialize
 * keeps the context, builds a loader from defaultStringSourceInfoPair, empties the container and
 * loads strings on a worker thread, then sets displayLanguageCode and runs the callback. Launching
 * results, whether success or failure, update the default and device codes and may replace a
 * display code the container lacked. Lookups fall back from the display code through the device,
 * default and English codes to the key itself.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebasePlatformUtil
import com.pridalio.android.gamebase.base.localization.LocalizedStringSet
import com.pridalio.android.gamebase.base.localization.LocalizedStringContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.GamebaseLocalizedStringContainer
import com.pridalio.android.gamebase.language.GamebaseStringLoader
import com.pridalio.android.gamebase.language.GamebaseStringLoaderFactory
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LanguageByLaunching
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.listeners.ImplGamebaseServiceLauncher
import com.pridalio.android.gamebase.module.GamebaseModule
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.properties.Delegates

class GamebaseLanguage : GamebaseModule(), ImplGamebaseServiceLauncher {

    companion object {
        const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "defaultlocalizedstring.json"
        const val USER_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"
        const val UNITY_LOCALIZED_JSON_ASSET_PATH = "Gamebase/localizedstring.json"
        const val DEFAULT_LANGUAGE_CODE = "en"
    }

    /**
     * The observer rebuilds gamebaseStringLoader on every assignment, but the initial value does
     * not fire it, so the loader stays null until this is assigned or initialize runs.
     */
    var defaultStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(
            GamebaseStringSourceType.FILE to DEFAULT_LOCALIZED_JSON_FILE_NAME
    ) { _, _, newValue ->
        gamebaseStringLoader = GamebaseStringLoaderFactory.create(newValue)
    }

    internal var gamebaseStringLoader: GamebaseStringLoader? = null

    private var applicationContext: Context? = null

    internal val gamebaseLocalizedStringContainer = GamebaseLocalizedStringContainer()

    var defaultLanguageCodeFromLaunching: String = DEFAULT_LANGUAGE_CODE
    var deviceLanguageCodeFromLaunching: String = GamebasePlatformUtil.getLanguage()

    /**
     * The initializer writes the backing field directly, so the setter's language check and flag
     * do not run for this starting value.
     */
    var displayLanguageCode: String = deviceLanguageCodeFromLaunching
        set(value) {
            // Each assignment recomputes the flag from scratch, so setting a language the
            // container has clears any earlier pending replacement.
            needUpdateDisplayLanguageByLaunching = false

            // Languages that Gamebase doesn't have may be replaced by the launching device language later.
            if (!gamebaseLocalizedStringContainer.hasLanguage(value)) {
                needUpdateDisplayLanguageByLaunching = true
            }

            field = value
        }

    /**
     * Read only by updateLanguageSettingsByLaunching, where true lets a later launching device
     * code replace the display code.
     */
    private var needUpdateDisplayLanguageByLaunching = false

    fun clearPreviousData() {
        gamebaseLocalizedStringContainer.clear()
    }

    fun getLocalizedStringContainer(): LocalizedStringContainer {
        return gamebaseLocalizedStringContainer
    }

    /**
     * Codes are lowercased with Locale.ROOT, so only lowercase map keys can match. Example:
     * display "ja", device "ja", default "ko", and the map holds only "ko" and "en", so the "ko"
     * string is returned.
     */
    fun getLocalizedStringValue(localizedStringKey: String): String {

        val localizedStringsMap = gamebaseLocalizedStringContainer.getLocalizedStringsByKey(localizedStringKey)

        // 1. get string for the display language
        val localizedString = localizedStringsMap[displayLanguageCode.toLowerCase(Locale.ROOT)]
                // 2. get string for the device language from launching
                ?: localizedStringsMap[deviceLanguageCodeFromLaunching.toLowerCase(Locale.ROOT)]
                // 3. get string for the default language from launching
                ?: localizedStringsMap[defaultLanguageCodeFromLaunching.toLowerCase(Locale.ROOT)]
                // 4. get string for English language
                ?: localizedStringsMap[DEFAULT_LANGUAGE_CODE.toLowerCase(Locale.ROOT)]
                // 5. Return the key itself
                ?: warnAndReport(localizedStringKey)

        return localizedString
    }

    fun getLocalizedStrings(languageCode: String = displayLanguageCode): LocalizedStringSet {
        return gamebaseLocalizedStringContainer.getLocalizedStrings(languageCode)
    }

    /**
     * Generic so the key comes back unchanged as the lookup result after the report.
     */
    private fun <T> warnAndReport(key: T): T {
        reportIfAvailable(
            "GamebaseLanguage.getLocalizedStringValue",
            "The key '$key' is not exist in $USER_LOCALIZED_JSON_FILE_NAME"
        )
        return key
    }

    /**
     * The default argument is read at call time. The callback runs on the loading thread, not the
     * caller's thread.
     */
    fun initialize(
        context: Context,
        displayLanguageCode: String = deviceLanguageCodeFromLaunching,
        callback: (() -> Unit)?
    ) {
        applicationContext = context
        // create gamebaseStringLoader instance from type
        gamebaseStringLoader = GamebaseStringLoaderFactory.create(defaultStringSourceInfoPair)

        // Emptied before loading so a repeated initialize does not keep strings from the earlier
        // load.
        clearPreviousData()

        loadResource(context) {
            // Set only after loading so the setter's hasLanguage check sees the loaded languages.
            this.displayLanguageCode = displayLanguageCode
            callback?.invoke()
        }
    }

    fun initialize(context: Context, callback: (() -> Unit)?) {
        initialize(context, deviceLanguageCodeFromLaunching, callback)
    }

    /**
     * A null or empty default code, or a null or blank device code, leaves the previous value in
     * place and is reported instead.
     */
    private fun updateLanguageSettingsByLaunching(
        defaultLanguageCode: String?,
        deviceLanguageCode: String?
    ) {
        if (defaultLanguageCode.isNullOrEmpty()) {
            Logger.w("GamebaseLanguage", "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")
            reportIfAvailable("GamebaseLanguage.onLaunchingInfoUpdate", "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")
        } else {
            Logger.v("GamebaseLanguage", "Default language code is updated to '$defaultLanguageCode' from '$defaultLanguageCodeFromLaunching'.")
            defaultLanguageCodeFromLaunching = defaultLanguageCode
        }

        if (deviceLanguageCode.isNullOrBlank()) {
            Logger.w("GamebaseLanguage", "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")
            reportIfAvailable("GamebaseLanguage.onLaunchingInfoUpdate", "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")
        } else {
            Logger.v("GamebaseLanguage", "Device language code is updated to '$deviceLanguageCode' from '$deviceLanguageCodeFromLaunching'.")
            deviceLanguageCodeFromLaunching = deviceLanguageCode
        }

        // Switching goes through the setter, and because the container has this code the flag
        // drops back to false, so the switch happens at most once per unsupported display code.
        if (needUpdateDisplayLanguageByLaunching) {
            if (gamebaseLocalizedStringContainer.hasLanguage(deviceLanguageCodeFromLaunching)) {
                Logger.v("GamebaseLanguage", "Display language code is updated to '$deviceLanguageCodeFromLaunching' from '$displayLanguageCode'.")
                displayLanguageCode = deviceLanguageCodeFromLaunching
            } else {
                Logger.v("GamebaseLanguage", "Display language code is not updated to '$deviceLanguageCodeFromLaunching' because Gamebase doesn't have languageCode($deviceLanguageCodeFromLaunching).")
            }
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        updateLanguageSettingsByLaunching(launchingInfo.defaultLanguageCodeFromLaunching, launchingInfo.deviceLanguageCodeFromLaunching)
    }

    /**
     * Acts only when LanguageByLaunching.from yields a value; otherwise the failure leaves all
     * language codes unchanged.
     */
    override fun onGetLaunchingFailed(gbException: GamebaseException) {
        LanguageByLaunching.from(gbException)?.let {
            updateLanguageSettingsByLaunching(it.defaultLanguage, it.deviceLanguage)
        }
    }

    private fun loadResource(context: Context, callback: () -> Unit) {
        // If the loader is null nothing is loaded, yet the callback still runs against an empty
        // container.
        thread {
            gamebaseStringLoader?.loadStrings(context, gamebaseLocalizedStringContainer)
            callback()
        }
    }
}
