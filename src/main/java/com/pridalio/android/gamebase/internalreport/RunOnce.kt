package com.pridalio.android.gamebase.internalreport

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.internalreport.rule.Rule

private val lock = Any()

/**
 * Runs [command] when [rule] lets it through, judged by the history kept in preferences under
 * [key]. Without preferences there is no history to judge by, so nothing runs.
 */
internal fun runOnce(key: String, rule: Rule, command: () -> Unit) {
    try {
        synchronized(lock) {
            val history = PreferencesUtil.getEncryptedString(key, null)
                ?.let { JsonUtil.fromJson(it, ReportedInfoContainer::class.java) }
            rule.execute(
                System.currentTimeMillis(), history,
                { PreferencesUtil.putEncryptedString(key, it.toJsonString()) },
                { PreferencesUtil.remove(key) },
                command, null, null
            )
        }
    } catch (e: Exception) {
        Logger.w("runOnce", "Failed to run '$key' : ${e.message}")
    }
}

/**
 * Drops the history under [key], so the next task under it starts anew.
 */
internal fun cancelQueuedTask(key: String) {
    try {
        synchronized(lock) { PreferencesUtil.remove(key) }
    } catch (e: Exception) {
        Logger.w("runOnce", "Failed to cancel '$key' : ${e.message}")
    }
}

/**
 * The bundled stability file hides its content and no decoder is shipped, so this yields null and
 * the caller's or the saved setting is used.
 */
internal fun String.decodeStabilityContent(): String? = null
