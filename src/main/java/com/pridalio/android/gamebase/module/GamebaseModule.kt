package com.pridalio.android.gamebase.module

/** Base of the modules that GamebaseCore creates, configures and joins. */
abstract class GamebaseModule
