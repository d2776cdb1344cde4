package com.pridalio.android.gamebase.base.coroutine

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The scope the SDK's background work runs in. */
object GamebaseCoroutines {
    val defaultScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}

/** Launches [block] in this scope under a coroutine name, for the logs. */
fun CoroutineScope.launchWithName(name: String, block: suspend CoroutineScope.() -> Unit): Job =
    launch(CoroutineName(name), block = block)
