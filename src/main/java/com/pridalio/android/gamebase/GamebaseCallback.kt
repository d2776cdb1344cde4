package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

/** Answers a call that returns no data: a null exception means success. */
fun interface GamebaseCallback {
    fun onCallback(exception: GamebaseException?)
}
