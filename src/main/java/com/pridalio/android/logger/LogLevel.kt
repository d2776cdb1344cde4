package com.pridalio.android.logger

/**
 * Log levels from the least to the most severe; NONE stands above all, a level that lets nothing
 * through. Constants of a class rather than an enum, so a `when` over the five logging levels
 * needs no NONE branch.
 */
class LogLevel private constructor(val name: String, private val priority: Int) {

    fun priority(): Int = priority

    override fun toString() = name

    companion object {
        @JvmField val DEBUG = LogLevel("DEBUG", 0)
        @JvmField val INFO = LogLevel("INFO", 1)
        @JvmField val WARN = LogLevel("WARN", 2)
        @JvmField val ERROR = LogLevel("ERROR", 3)
        @JvmField val FATAL = LogLevel("FATAL", 4)
        @JvmField val NONE = LogLevel("NONE", 5)

        /** @throws IllegalArgumentException when no level has the name */
        @JvmStatic
        fun valueOf(name: String): LogLevel = listOf(DEBUG, INFO, WARN, ERROR, FATAL, NONE)
            .firstOrNull { it.name == name } ?: throw IllegalArgumentException("No log level $name")
    }
}
