package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/** A part of the terms ([termsContentSeq]) and whether the user agreed to it. */
class GamebaseTermsContent(val termsContentSeq: Int, val agreed: Boolean) : ValueObject()

/** The terms that queryTerms gives: their sequence, version, country type and parts. */
class GamebaseQueryTermsResult(
    val termsSeq: Int,
    val termsVersion: String?,
    val termsCountryType: String?,
    val contents: List<GamebaseTermsContent>?
) : ValueObject() {
    companion object {
        /** The result read from the "terms" JSON text of the server's answer. */
        @JvmStatic
        fun from(terms: String): GamebaseQueryTermsResult? = fromJson(terms, GamebaseQueryTermsResult::class.java)
    }
}
