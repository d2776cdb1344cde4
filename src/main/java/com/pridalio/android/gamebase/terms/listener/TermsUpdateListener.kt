package com.pridalio.android.gamebase.terms.listener

import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/** Told when a terms update that was waiting for a login has failed. */
interface TermsUpdateListener : TermsListener {
    fun onAfterTermsUpdated(termsSeq: Int, termsVersion: String, payload: JSONObject, gbException: GamebaseException)
}
