package com.pridalio.android.logger

import android.content.Context
import com.pridalio.android.logger.storage.LogStorageManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Logs of one app key. Each log is stored as a batch, then every stored batch is sent to the
 * collector (POST of a JSON array of logs) and removed once sent; the first unsent one is stored
 * again and goes with the next send. All of it runs in order on the logger's own thread.
 */
class Logger internal constructor(
    private val context: Context,
    private val configuration: LoggerConfiguration,
    private val collectorUrl: String?
) {
    private val userFields = ConcurrentHashMap<String, Any>()
    private val executor = Executors.newSingleThreadExecutor()
    private val storage = LogStorageManager.getInstance()

    fun debug(category: String, stabilityCode: String, customFields: Map<String, Any?>) {
        log(LogLevel.DEBUG, category, stabilityCode, customFields)
    }

    fun info(category: String, stabilityCode: String, customFields: Map<String, Any?>) {
        log(LogLevel.INFO, category, stabilityCode, customFields)
    }

    fun warn(category: String, stabilityCode: String, customFields: Map<String, Any?>) {
        log(LogLevel.WARN, category, stabilityCode, customFields)
    }

    fun error(category: String, stabilityCode: String, customFields: Map<String, Any?>) {
        log(LogLevel.ERROR, category, stabilityCode, customFields)
    }

    fun fatal(category: String, stabilityCode: String, customFields: Map<String, Any?>) {
        log(LogLevel.FATAL, category, stabilityCode, customFields)
    }

    /** A field that every later log carries. */
    fun setUserField(key: String, value: Any) {
        userFields[key] = value
    }

    /**
     * Stores the log and sends; [onResult] hears whether everything stored went out (true) or
     * stays for the next send (false), or the failure to store it.
     */
    internal fun log(
        level: LogLevel, type: String, message: String, fields: Map<String, Any?>,
        transactionId: String = UUID.randomUUID().toString(),
        onResult: (sent: Boolean, exception: Exception?) -> Unit = { _, _ -> }
    ): Future<*> {
        val data = LogData(
            mapOf(
                "appKey" to configuration.appKey, "logLevel" to level.name, "logType" to type, "body" to message,
                "createTime" to System.currentTimeMillis(), "transactionID" to transactionId
            ) + userFields + fields
        )
        return executor.submit {
            try {
                storage.writeBatch(context, configuration.appKey, LogBatch(listOf(data)))
            } catch (e: Exception) {
                onResult(false, e)
                return@submit
            }
            onResult(runCatching { sendStored() }.getOrDefault(false), null)
        }
    }

    /** Sends what is stored now and waits until done. */
    fun flush() {
        executor.submit { sendStored() }.get()
    }

    private fun sendStored(): Boolean {
        val url = collectorUrl ?: return false
        while (true) {
            val batch = storage.readBatch(context, configuration.appKey) ?: return true
            val body = JSONArray(batch.map { it.toJson() }).toString().toRequestBody(JSON)
            val sent = try {
                client.newCall(Request.Builder().url(url).post(body).build()).execute().use { it.isSuccessful }
            } catch (e: IOException) {
                false
            }
            if (!sent) {
                storage.writeBatch(context, configuration.appKey, batch)
                return false
            }
            storage.removeBatch(context, configuration.appKey, batch)
        }
    }

    private companion object {
        val JSON = "application/json".toMediaType()
        val client = OkHttpClient()
    }
}
