package com.pridalio.android.gamebase.toastlogger.data

/** The level of an app log, as Gamebase shows it: the logger SDK's levels under the same names. */
enum class LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL, NONE
}

fun toGbLogLevel(level: com.pridalio.android.logger.LogLevel): LogLevel = LogLevel.valueOf(level.name)
