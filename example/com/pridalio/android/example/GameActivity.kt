package com.pridalio.android.example

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.analytics.data.GameUserData

/**
 * A game's part: it starts Gamebase, logs in through the Apple ID screen, sends its player's game
 * data, shows the terms and logs out. Each step tells [done] what it returned.
 */
class GameActivity : Activity() {

    fun startGamebase(appId: String, done: (String) -> Unit) =
        Gamebase.initialize(this, GamebaseConfiguration(appId, "1.0.0")) { info, e ->
            done(if (e == null) "initialized, app type ${info?.appTypeCode}" else "initialize failed: $e")
        }

    fun login(done: (String) -> Unit) =
        Gamebase.login(this, "appleid") { token, e ->
            done(if (e == null) "logged in as ${token?.userId}" else "login failed: $e")
        }

    fun sendGameData(level: Int) =
        Gamebase.Analytics.setGameUserData(GameUserData(level, "channel-1", "hero-7", null))

    fun showTerms(done: (String) -> Unit) =
        Gamebase.Terms.showTermsView(this, null) { result, e ->
            done(if (e == null) "terms: $result" else "terms failed: $e")
        }

    fun logout(done: (String) -> Unit) =
        Gamebase.logout(this) { e -> done(if (e == null) "logged out, user ${Gamebase.getUserID()}" else "logout failed: $e") }
}
