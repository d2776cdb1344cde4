package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject

/** What a game tells of its user: the level and, when it has them, channel, character and class. */
class GameUserData @JvmOverloads constructor(
    var userLevel: Int,
    var channelId: String? = null,
    var characterId: String? = null,
    var classId: String? = null
) : ValueObject() {

    /** Takes the level of [other] and each of its other values that is set. */
    fun mergeWith(other: GameUserData) {
        userLevel = other.userLevel
        other.channelId?.let { channelId = it }
        other.characterId?.let { characterId = it }
        other.classId?.let { classId = it }
    }
}
