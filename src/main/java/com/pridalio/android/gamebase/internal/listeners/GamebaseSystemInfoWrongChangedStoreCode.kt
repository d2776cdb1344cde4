package com.pridalio.android.gamebase.internal.listeners

/** A store code change that GamebaseSystemInfo refused. */
data class GamebaseSystemInfoWrongChangedStoreCode(val currStoreCode: String?, val newStoreCode: String?)
