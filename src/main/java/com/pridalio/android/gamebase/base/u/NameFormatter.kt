package com.pridalio.android.gamebase.base.u

import java.util.Locale

/** Formats names, such as a push type into the suffix of its adapter's class name. */
open class NameFormatter {
    fun capitalize(name: String): String = name.replaceFirstChar { it.titlecase(Locale.US) }

    companion object Default : NameFormatter()
}
