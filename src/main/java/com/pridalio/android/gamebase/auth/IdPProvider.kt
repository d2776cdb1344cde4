package com.pridalio.android.gamebase.auth

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback

/** Reaches the IdP adapters by provider name. */
interface IdPProvider {
    /** [callback] gets the credential the IdP gave. */
    fun login(activity: Activity, providerName: String, callback: GamebaseDataCallback<Map<String, Any?>>)

    fun logout(activity: Activity?, providerName: String, callback: GamebaseCallback)

    fun withdraw(activity: Activity, providerName: String, callback: GamebaseCallback)
}
