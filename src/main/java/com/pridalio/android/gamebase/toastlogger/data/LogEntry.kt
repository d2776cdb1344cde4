/*
 * Holds one log record as a string-keyed map of type, level, message, creation time and
 * transaction id. A second, separate map holds optional user fields. An entry comes either from
 * Builder.build(), which checks the builder's fields first, or from converting a
 * com.pridalio.android.logger.LogEntry, whose level goes through toGbLogLevel. The creation time
 * is stamped when either constructor runs. The typed getters cast values read back from the map,
 * and toString() renders the whole record as indented JSON.
 */
package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.ArgumentChecker
import com.pridalio.android.gamebase.base.JsonUtil
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

class LogEntry {
    private val mData: MutableMap<String, Any?>
    private var mUserField: MutableMap<String, Any?>? = null

    /**
     * Private, so it is reached only through Builder.build(). The builder's user-field map is
     * assigned by reference, not copied, so later setUserField calls on the same builder also
     * change this entry.
     */
    private constructor(builder: LogEntry.Builder) {
        mData = HashMap()

        mData.put(KEY_LOG_TYPE, builder.mLogType)
        mData.put(KEY_LOG_LEVEL, builder.mLogLevel)
        mData.put(KEY_LOG_MESSAGE, builder.mLogMessage)
        // The timestamp is taken at build time, not when the builder was created.
        mData.put(KEY_CREATE_TIME, System.currentTimeMillis())
        mData.put(KEY_TRANSACTION_ID, builder.mTransactionId)

        mUserField = builder.mUserField
    }

    constructor(log: com.pridalio.android.logger.LogEntry) {
        mData = HashMap()

        mData.put(KEY_LOG_TYPE, log.getLogType())
        mData.put(KEY_LOG_LEVEL, toGbLogLevel(log.getLogLevel()))
        mData.put(KEY_LOG_MESSAGE, log.getLogMessage())
        mData.put(KEY_CREATE_TIME, System.currentTimeMillis())
        mData.put(KEY_TRANSACTION_ID, log.getTransactionId())

        mUserField =log.getUserFields()
    }

    /**
     * This returns the live backing map, so internal callers can change the entry through it.
     */
    internal fun getAllData(): Map<String, Any?> {
        return mData
    }

    internal fun getData(key: String): Any? {
        return mData[key]
    }

    /**
     * Each getter casts the stored value and throws if the key is missing or holds another type.
     */
    fun getLogLevel(): LogLevel { return getData(KEY_LOG_LEVEL) as LogLevel }

    fun getLogMessage(): String { return getData(KEY_LOG_MESSAGE) as String }

    fun getLogType(): String { return getData(KEY_LOG_TYPE) as String }

    fun getTransactionId(): String { return getData(KEY_TRANSACTION_ID) as String }

    fun getCreateTime(): Long { return getData(KEY_CREATE_TIME) as Long }

    /**
     * Returns null when there are no user fields yet or the key is null.
     */
    fun getUserField(key: String?): Any? { return if(mUserField != null && key != null) mUserField!![key] else null }

    fun getUserFields(): Map<String, Any?>? { return mUserField }

    /**
     * A null key or value is ignored silently. The map is created on the first real write.
     */
    fun setUserField(key: String?, value: Any?) {
        if(key != null && value != null) {
            if(mUserField == null) {
                mUserField = HashMap()
            }

            mUserField?.put(key, value)
        }
    }

    /**
     * A null or empty map is ignored. putAll overwrites keys that already exist.
     */
    fun setUserFields(userFields: Map<String, Any>?) {
        if(userFields != null && userFields.isEmpty() == false) {
            if(mUserField == null) {
                mUserField = HashMap()
            }

            mUserField?.putAll(userFields)
        }
    }

    override fun toString(): String {
        return try {
            val userFields = mUserField?.let {
                JsonUtil.toJSONObject(it) as JSONObject
            }

            // JSONObject(mData) builds a separate object, so replacing the level with its enum
            // name leaves mData unchanged. putOpt leaves out "userFields" when there are none.
            JSONObject(mData).putOpt(KEY_LOG_LEVEL, getLogLevel().name).putOpt("userFields", userFields).toString(2)
        } catch(e: JSONException) {
            e.printStackTrace()

            // If JSON building fails, the default Object text is returned instead.
            super.toString()
        }
    }

    /**
     * Every field has a default: type NORMAL, the level mapped from NONE, an empty message and a
     * random UUID. So build() succeeds with no setter called.
     */
    class Builder {
        var mUserField: MutableMap<String, Any?>? = null

        var mLogType: String? = LOG_TYPE_NORMAL

        var mLogLevel: LogLevel? = toGbLogLevel(com.pridalio.android.logger.LogLevel.NONE)

        var mLogMessage: String? = ""

        var mTransactionId: String? = UUID.randomUUID().toString()

        fun build(): LogEntry {
            // The setters never store null or empty values, but the fields are public vars, so
            // these checks catch direct assignments.
            ArgumentChecker.checkNotNullOrEmpty(mLogType, "Log type cannot be null or empty.")
            ArgumentChecker.checkNotNull(mLogLevel, "Log level cannot be null.")
            ArgumentChecker.checkNotNull(mLogMessage, "Log message cannot be null.")
            ArgumentChecker.checkNotNullOrEmpty(mTransactionId, "Log transaction id cannot be null or empty.")

            return LogEntry(this)
        }

        fun setLogLevel(level: LogLevel?): LogEntry.Builder {
            // A null level keeps the previous value instead of clearing it.
            level?.run {
                mLogLevel = this
            }
            return this
        }

        fun setLogMessage(message: String?): LogEntry.Builder {
            message?.run {
                mLogMessage = this
            }
            return this
        }

        fun setLogType(type: String?): LogEntry.Builder {
            // Null and empty types are both ignored, keeping NORMAL or the last valid type.
            if(type != null && type.length > 0) {
                mLogType = type
            }
            return this
        }

        fun setTransactionId(transactionId: String?): LogEntry.Builder {
            if(transactionId != null && transactionId.length > 0) {
                mTransactionId = transactionId
            }
            return this
        }

        fun setUserField(key: String?, value: Any?): LogEntry.Builder {
            if(key != null && value != null) {
                if(mUserField == null) {
                    mUserField = HashMap()
                }

                mUserField?.put(key, value)
            }

            return this
        }

        fun setUserFields(userFields: Map<String, Any>?): LogEntry.Builder {
            if(userFields != null && userFields.isEmpty() == false) {
                if(mUserField == null) {
                    mUserField = HashMap()
                }

                mUserField?.putAll(userFields)
            }

            return this
        }
    }

    companion object {
        fun newBuilder(): LogEntry.Builder {
            return LogEntry.Builder()
        }
    }
}

/**
 * These keys name the map entries and so also the JSON fields; note that the message is stored
 * under "body".
 */
private const val KEY_LOG_TYPE = "logType"
private const val KEY_LOG_LEVEL = "logLevel"
private const val KEY_LOG_MESSAGE = "body"
private const val KEY_CREATE_TIME = "createTime"
private const val KEY_TRANSACTION_ID = "transactionID"

private const val LOG_TYPE_NORMAL = "NORMAL"
