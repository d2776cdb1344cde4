/*
 * Reads the ToastLogger app key, crash-reporter flag and service zone from app configuration. Each
 * public getter only calls its private loader. Each loader asks PrimaryConfigReader first and
 * turns to FallbackConfigReader only when the primary result is not a success. The service zone
 * becomes ServiceZone.REAL whenever no string value is found or its conversion throws.
 */
package com.pridalio.android.gamebase.toastlogger

import android.content.Context

import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil
import com.pridalio.android.gamebase.base.config.ConfigValue
import com.pridalio.android.gamebase.base.config.FallbackConfigReader
import com.pridalio.android.gamebase.base.config.PrimaryConfigReader
import com.pridalio.android.gamebase.base.log.Logger

private const val SETTING_APP_KEY = "gamebase_toast_logger_app_key"
private const val SETTING_ENABLE_CRASH_REPORTER = "gamebase_toast_logger_enable_crash_reporter"
private const val SETTING_SERVICE_ZONE = "gamebase_toast_logger_service_zone"

private const val TAG = "GamebaseToastLogger"

fun getAppKey(context: Context): Pair<String?, GamebaseException?> = loadAppKey(context)

fun isCrashReporterEnabled(context: Context): Boolean = loadCrashReporterEnabled(context)

fun getServiceZone(context: Context): ServiceZone = loadServiceZone(context)

/**
 * @return (AppKey, GamebaseException)
 */
private fun loadAppKey(context: Context): Pair<String?, GamebaseException?> {
    // The default is null, so a missing key gives a null key rather than an empty one.
    var result = PrimaryConfigReader.read(context, SETTING_APP_KEY, null as String?, false)
    // When both readers fail, the fallback pair is returned with its exception, so the caller sees
    // why no key is available.
    if(!GamebaseExceptionUtil.isSuccess(result.second)) result = FallbackConfigReader.read(context, SETTING_APP_KEY, null as String?, false)
    return result
}

/**
 * [boolean]
 * 기본 값: true
 * true 로 설정 시, ToastLogger 에서 crash 를 자동 기록한다.
 *
 */
private fun loadCrashReporterEnabled(context: Context): Boolean {
    // True is the default handed to both readers.
    var result = PrimaryConfigReader.read(context, SETTING_ENABLE_CRASH_REPORTER, true, false)
    if(!GamebaseExceptionUtil.isSuccess(result.second)) result = FallbackConfigReader.read(context, SETTING_ENABLE_CRASH_REPORTER, true, false)
    // Only the value is returned; an exception from the reader that ran last is dropped.
    return result.first
}

/**
 * 서비스 존 설정
 */
private fun loadServiceZone(context: Context): ServiceZone {
    var result = PrimaryConfigReader.readValue(context, ConfigValue.StringValue(SETTING_SERVICE_ZONE), false)

    // Success here is judged by the result's type, not by an exception; any result that is not a
    // StringValue sends the read to the fallback.
    if(result !is ConfigValue.StringValue) result = FallbackConfigReader.readValue(context, ConfigValue.StringValue(SETTING_SERVICE_ZONE), false)

    return if(result is ConfigValue.StringValue) {
        try {
            // ServiceZone.REAL is passed as the second argument.
            ServiceZone.toServiceZone(result.value, ServiceZone.REAL)
        } catch(e: Exception) {
            // A failed conversion is only logged at verbose level, and REAL is used so that
            // startup goes on.
            Logger.v(TAG, "Fail to convert ${result.value} to ServiceZone : ${e.message}")
            ServiceZone.REAL
        }
    }
    else {
        Logger.v(TAG, "The define of the service zone is not exist. '${SETTING_SERVICE_ZONE}'. " +
                "Set 'ServiceZone = REAL' by default.")
        ServiceZone.REAL
    }
}
