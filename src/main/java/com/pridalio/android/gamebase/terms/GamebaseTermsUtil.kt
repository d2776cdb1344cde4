package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import java.net.URLDecoder

/** A URL-encoded parameter of the terms page's redirect as plain text. */
internal fun decodeUrl(value: String): String = URLDecoder.decode(value, "UTF-8")

/** The error of a web socket answer that brought neither a response nor an exception. */
internal fun newNullResponseError(): GamebaseException = GamebaseError.newErrorWithAppendMessage(
    "com.pridalio.android.gamebase.terms.GamebaseTerms", GamebaseError.SERVER_UNKNOWN_ERROR, "The response is null."
)
