package com.pridalio.android.gamebase.base.push

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException

/** A push platform module (push.<type>.Push<Type>): its version and the check of the app's settings for it. */
interface Pushable {
    val adapterVersion: String

    /** Null when the app holds what the platform needs. */
    fun validate(context: Context): GamebaseException?
}
