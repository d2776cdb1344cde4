/*
 * Bridges callback-style sign-out and withdrawal calls onto coroutines launched in
 * GamebaseCoroutines.defaultScope, each named after its function. The two IdPProvider extensions
 * run one concurrent async task per provider name, turn each provider's callback into a suspended
 * result, wait for all of them, log the failures and then report to the caller. The gb functions
 * make one suspending API call each and pass its outcome to an optional callback. No state is kept
 * between calls.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.logout.LogoutApi
import com.pridalio.android.gamebase.auth.withdrawal.TemporaryWithdrawalApi
import com.pridalio.android.gamebase.auth.withdrawal.WithdrawApi
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.GamebaseCoroutines
import com.pridalio.android.gamebase.base.coroutine.launchWithName
import com.pridalio.android.gamebase.base.result.Outcome
import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Runs every provider's logout at once rather than one after another, so the total wait is set by
 * the slowest provider.
 */
internal fun IdPProvider.idPLogout(activity: Activity?, providers: List<String>, callback: GamebaseCallback?) {
    GamebaseCoroutines.defaultScope.launchWithName("AuthProviderManagerKt.idPLogout") {
        providers.map { provider ->
            async {
                // Each provider's logout must invoke its callback for this task to finish; if one
                // never does, awaitAll never returns and the caller's callback never fires.
                suspendCoroutine<Pair<String, GamebaseException?>> { continuation ->
                    logout(activity, provider, object : GamebaseCallback {
                        override fun onCallback(exception: GamebaseException?) {
                            continuation.resume(Pair(provider, exception))
                        }
                    })
                }
            }
        }.awaitAll().filter { it.second != null }.forEach { Logger.v("AuthProviderManagerKt", "idPLogout(${it.first}) Failed : ${it.second}") }
        // Always reports null, even when providers failed; with providers A and B where B fails,
        // one verbose line is logged for B and the caller still gets null. An empty list skips
        // straight to this call.
        callback?.onCallback(null)
    }
}

/**
 * Same fan-out, wait, log and null-report flow as idPLogout, calling withdraw with a non-null
 * activity.
 */
internal fun IdPProvider.idPWithdraw(activity: Activity, providers: List<String>, callback: GamebaseCallback?) {
    GamebaseCoroutines.defaultScope.launchWithName("AuthProviderManagerKt.idPWithdraw") {
        providers.map { provider ->
            async {
                suspendCoroutine<Pair<String, GamebaseException?>> { continuation ->
                    withdraw(activity, provider, object : GamebaseCallback {
                        override fun onCallback(exception: GamebaseException?) {
                            continuation.resume(Pair(provider, exception))
                        }
                    })
                }
            }
        }.awaitAll().filter { it.second != null }.forEach { Logger.v("AuthProviderManagerKt", "idPWithdraw(${it.first}) Failed : ${it.second}") }
        callback?.onCallback(null)
    }
}

/**
 * Whatever logout returns is handed to the callback unchanged, so a failure arrives as that
 * exception and nothing is logged here.
 */
internal fun gbLogout(logoutable: LogoutApi, userId: String, accessToken: String, callback: GamebaseCallback?) {
    GamebaseCoroutines.defaultScope.launchWithName("AuthProviderManagerKt.gbLogout") {
        callback?.onCallback(logoutable.logout(userId, accessToken))
    }
}

internal fun gbWithdraw(withdrawable: WithdrawApi, userId: String, accessToken: String, callback: GamebaseCallback?) {
    GamebaseCoroutines.defaultScope.launchWithName("AuthProviderManagerKt.gbWithdraw") {
        callback?.onCallback(withdrawable.requestWithdraw(userId, accessToken))
    }
}

internal fun gbRequestTemporaryWithdrawal(temporaryWithdrawable: TemporaryWithdrawalApi, userId: String, accessToken: String, callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
    GamebaseCoroutines.defaultScope.launchWithName("AuthProviderManagerKt.gbRequestTemporaryWithdrawal") {
        // Exactly one side of the callback carries data: the info on success or the error on
        // failure, with the other argument null.
        when (val response = temporaryWithdrawable.requestTemporaryWithdrawal(userId, accessToken)) {
            is Outcome.Success -> callback?.onCallback(response.value, null)
            is Outcome.Failure -> callback?.onCallback(null, response.error)
        }
    }
}

internal fun gbCancelTemporaryWithdrawal(temporaryWithdrawable: TemporaryWithdrawalApi, userId: String, accessToken: String, callback: GamebaseCallback?) {
    GamebaseCoroutines.defaultScope.launchWithName("AuthProviderManagerKt.gbCancelTemporaryWithdrawal") {
        callback?.onCallback(temporaryWithdrawable.cancelTemporaryWithdrawal(userId, accessToken))
    }
}
