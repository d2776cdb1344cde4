package com.pridalio.android.logger

import android.content.Context
import android.content.pm.PackageManager
import java.util.concurrent.ConcurrentHashMap

/**
 * Makes one [Logger] per app key. The collector address is the app's manifest meta-data
 * [COLLECTOR_URL_KEY]; without it logs are stored and never sent.
 */
object LoggerManager {
    const val COLLECTOR_URL_KEY = "com.pridalio.android.logger.collector_url"

    private val loggers = ConcurrentHashMap<String, Logger>()

    @JvmStatic
    fun getInstance(): LoggerManager = this

    /** @throws IllegalStateException when a logger for the app key exists. */
    @Synchronized
    @Throws(PackageManager.NameNotFoundException::class)
    fun newLogger(context: Context, configuration: LoggerConfiguration): Logger {
        val appKey = configuration.appKey
        require(appKey.isNotEmpty()) { "App key cannot be empty." }
        check(!loggers.containsKey(appKey)) { "A logger for $appKey already exists." }
        val appContext = context.applicationContext ?: context
        val metaData = appContext.packageManager
            .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA).metaData
        return Logger(appContext, configuration, metaData?.getString(COLLECTOR_URL_KEY)).also { loggers[appKey] = it }
    }

    fun getLogger(appKey: String): Logger? = loggers[appKey]
}
