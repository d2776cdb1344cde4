package com.pridalio.android.gamebase.language

object GamebaseStringLoaderFactory {
    /** The loader for a source: its type and the name of the file it reads. */
    fun create(sourceInfo: Pair<GamebaseStringSourceType, String>): GamebaseStringLoader =
        when (sourceInfo.first) {
            GamebaseStringSourceType.FILE -> GamebaseStringLoader(sourceInfo.second)
        }
}
