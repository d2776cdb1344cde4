/*
 * An immutable log record made through its Builder. The builder holds defaults and its setters
 * change them. build() passes the builder to the constructor, which reads its values into fields
 * for ToastLogger.log.
 */
package com.pridalio.android.logger

import java.util.UUID

/** A log that [ToastLogger.log] sends: level, type, message, transaction id and user fields. */
class LogEntry private constructor(builder: Builder) {
    private val level = builder.logLevel
    private val type = builder.logType
    private val message = builder.logMessage
    private val transactionId = builder.transactionId
    private val userFields = builder.userFields

    fun getLogLevel(): LogLevel = level

    fun getLogType(): String = type

    fun getLogMessage(): String = message

    fun getTransactionId(): String = transactionId

    fun getUserFields(): MutableMap<String, Any?>? = userFields

    class Builder {
        internal var logLevel = LogLevel.NONE
        /**
         * This is a val with no setter, so every entry's type is NORMAL.
         */
        internal val logType = "NORMAL"
        internal var logMessage = ""
        /**
         * Drawn once per builder, so entries built twice from one builder share the same id.
         */
        internal var transactionId = UUID.randomUUID().toString()
        internal var userFields: MutableMap<String, Any?>? = null

        fun setLogLevel(level: LogLevel) = apply { logLevel = level }

        fun setLogMessage(message: String) = apply { logMessage = message }

        /**
         * Copies the map, so later changes to the caller's map do not reach the entry.
         */
        fun setUserFields(fields: Map<String, Any?>) = apply { userFields = HashMap(fields) }

        fun build() = LogEntry(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
