package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ValueObject

/** The language settings of launching ("launching.app.language"). */
class LanguageByLaunching(val defaultLanguage: String?, val deviceLanguage: String?) : ValueObject() {
    companion object {
        /**
         * The settings a failed launching carries: the launching response JSON as the message of
         * the error or of one of its causes. Null when none has them.
         */
        fun from(gbException: GamebaseException): LanguageByLaunching? =
            generateSequence<Throwable>(gbException) { it.cause }
                .firstNotNullOfOrNull { JsonUtil.findValue(it.message, "launching.app.language") }
                ?.let { JsonUtil.fromJson(it, LanguageByLaunching::class.java) }
    }
}
