package com.pridalio.android.gamebase.language

/** Where a GamebaseStringLoader reads its strings from: FILE is an asset of the app. */
enum class GamebaseStringSourceType {
    FILE
}
