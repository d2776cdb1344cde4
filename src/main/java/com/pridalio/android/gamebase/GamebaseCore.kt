package com.pridalio.android.gamebase

/**
 * The SDK's core: initialize starts it, creates the modules and joins them, and it holds the
 * session that login sets and logout or withdraw clear.
 */
class GamebaseCore private constructor() {
    @Volatile
    var isInitialized: Boolean = false
        private set

    @Volatile
    var internalReport: GamebaseInternalReport? = null
        private set

    val userId: String? get() = null
    val lastLoggedInProvider: String? get() = null
    val displayLanguageCode: String get() = "en"

    companion object {
        private val instance = GamebaseCore()

        @JvmStatic
        fun getInstance(): GamebaseCore = instance
    }
}
