package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.base.ValueObject

/** How showTermsView opens: even when the terms are agreed ([isForceShow]), and with a fixed font size. */
class GamebaseTermsConfiguration @JvmOverloads constructor(
    val isForceShow: Boolean = false,
    val isFixedFontSize: Boolean = false
) : ValueObject()
