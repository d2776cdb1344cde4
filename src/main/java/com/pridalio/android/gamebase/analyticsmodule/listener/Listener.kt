package com.pridalio.android.gamebase.analyticsmodule.listener

/** Marks a listener of GamebaseAnalytics; it is told through the sub-interfaces it implements. */
interface Listener
