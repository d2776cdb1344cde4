package com.pridalio.android.gamebase.language

import android.content.Context
import com.pridalio.android.gamebase.GamebaseLanguage
import java.io.IOException

/**
 * Reads string files from the app's assets; [fileName] holds the default localized strings.
 */
class GamebaseStringLoader internal constructor(private val fileName: String) {

    /** The text of the asset [name], or null when the app has no such asset. */
    fun loadString(context: Context, name: String): String? = try {
        context.assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }

    /**
     * Fills [container] from the default file, then merges the app's own localized strings over
     * it when the app has them.
     */
    fun loadStrings(context: Context, container: GamebaseLocalizedStringContainer) {
        loadString(context, fileName)?.let { container.loadFromJson(it) }
        val appStrings = loadString(context, GamebaseLanguage.USER_LOCALIZED_JSON_FILE_NAME)
            ?: loadString(context, GamebaseLanguage.UNITY_LOCALIZED_JSON_ASSET_PATH)
        appStrings?.let { container.mergeFrom(GamebaseLocalizedStringContainer().apply { loadFromJson(it) }) }
    }
}
