/*
 * Builds and sends internal report events. Every entry point builds a payload and passes it to
 * reportExceptionLevel, which derives a stability code, merges all fields and hands one map to
 * GamebaseInternalReport.report. The code comes from curried functions: they take a body, may
 * append a SUCCESS, CANCELED or FAILED suffix from the exception, and take the category last. Each
 * report merges app fields captured from registerAppInfo, device and login fields read at report
 * time, the caller's payload and exception details; later maps override earlier keys. Auth reports
 * first pass through reportWithProvider and reportWithCredential, which reshape credential maps.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.GamebaseExceptionUtil
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.internalreport.rule.EqualZoneRule
import com.pridalio.android.gamebase.internalreport.runOnce
import com.pridalio.android.logger.LogLevel
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Filled by registerAppInfo with GBGameID and GBGameName, and read only through the
 * fixedFieldsLazy snapshot.
 */
private val globalFields = HashMap<String, String>()

/**
 * Snapshot of globalFields taken on first access; entries that registerAppInfo adds after the first
 * report are not seen by reports.
 */
private val fixedFieldsLazy = lazy { HashMap(globalFields) }

/**
 * Returns no fields when isSuccess holds. Otherwise the exception itself is stored under
 * txtGBException, because buildFieldMap prefixes GamebaseException values.
 */
private val gbExceptionFieldsFunc: (GamebaseException?) -> Map<String, Any?> = { e ->
    if (GamebaseExceptionUtil.isSuccess(e)) {
        HashMap()
    } else {
        val map = buildFieldMap(
            "GBException" to e,
            "GBErrorCode" to e.code,
            "GBErrorDomain" to e.domain
        )
        val cause = e.cause
        if (cause != null) {
            // A cause with a null message still yields the text "null" here, since toString is
            // called before buildFieldMap can drop nulls.
            map.putAll(buildFieldMap("GBDetailErrorMessage" to cause.message.toString()))
            map.putAll(if (cause is GamebaseException) {
                buildFieldMap("GBDetailErrorCode" to cause.code.toString())
            } else {
                // A cause that is not a GamebaseException has no code, so the fixed "-1" marks it.
                buildFieldMap("GBDetailErrorCode" to "-1")
            })
        }
        if (GamebaseExceptionUtil.isUserCanceled(e)) {
            map.putAll(buildFieldMap("GBIsUserCanceled" to "Y"))
        }
        if (GamebaseExceptionUtil.isExternalLibraryError(e)) {
            map.putAll(buildFieldMap("GBIsExternalLibraryError" to "Y"))
        }
        map
    }
}

/**
 * Gives the last part of a suffixed stability code. Success is checked first, so a result that
 * counts as both success and cancel is reported as SUCCESS.
 */
private val stabilityCodeSuffixFunc: (GamebaseException?) -> String = { e ->
    if (GamebaseExceptionUtil.isSuccess(e)) {
        "SUCCESS"
    } else if (GamebaseExceptionUtil.isUserCanceled(e)) {
        "CANCELED"
    } else {
        "FAILED"
    }
}

/**
 * Curried so the body can be fixed first and the category applied last in reportExceptionLevel;
 * the whole code is uppercased with Locale.ROOT so the result does not depend on the device locale.
 */
private val standardStabilityCodeFunc: (String) -> (String) -> String = { stabilityBody ->
    { category -> "GB_${category}_$stabilityBody".uppercase(Locale.ROOT) }
}

/**
 * Exposes the exception field builder so other code can reuse the same field names.
 */
internal fun getGBExceptionFieldsFunc() = gbExceptionFieldsFunc

internal fun getStandardStabilityCodeFunc() = standardStabilityCodeFunc

/**
 * Appends the suffix to the body before the category is applied. For example, body "Login" with a
 * failed, not canceled, exception and category "Auth" gives "GB_AUTH_LOGIN_FAILED".
 */
private val stabilityCodeFuncWithException: (GamebaseException?) -> (String) -> (String) -> String = { gbException ->
    { stabilityBody -> standardStabilityCodeFunc("${stabilityBody}_${stabilityCodeSuffixFunc(gbException)}") }
}

/**
 * Delegates unchanged, so purchase codes take the same GB_<CATEGORY>_<BODY> shape as the standard
 * ones.
 */
private val purchaseStabilityCodeFunc: (String) -> (String) -> String = { stabilityBody ->
    standardStabilityCodeFunc(stabilityBody)
}

private val purchaseStabilityCodeFuncWithException: (GamebaseException?) -> (String) -> (String) -> String = { gbException ->
    { stabilityBody -> purchaseStabilityCodeFunc("${stabilityBody}_${stabilityCodeSuffixFunc(gbException)}") }
}

/**
 * A user cancel is logged at INFO like a success; only other failures raise the level to ERROR.
 */
private val logLevelFunc: (GamebaseException?) -> LogLevel = { e ->
    if (GamebaseExceptionUtil.isSuccess(e)) {
        LogLevel.INFO
    } else if (GamebaseExceptionUtil.isUserCanceled(e)) {
        LogLevel.INFO
    } else {
        LogLevel.ERROR
    }
}

// Values that are not plain text are stored as strings under a "txt"-prefixed key; null values are skipped.
internal fun buildFieldMap(vararg pairs: Pair<String, Any?>): HashMap<String, String> {
    // The fold keeps the last value when two pairs map to the same key. For example,
    // "GBCredential" to a Map becomes key "txtGBCredential" with a JSON string value.
    val fields = pairs
        .filter { it.second != null }
        .fold(LinkedHashMap<String, String>()) { acc, (key, value) ->
            acc[when (value) {
                is ValueObject, is JSONObject, is JSONArray, is GamebaseException, is Collection<*> -> "txt$key"
                is Map<*, *> -> "txt$key"
                else -> key
            }] = when (value) {
                is ValueObject, is JSONObject, is JSONArray, is GamebaseException, is Collection<*> -> value.toString()
                is Map<*, *> -> JsonUtil.toJSONString(value)
                else -> value.toString()
            }
            acc
        }
    // Copying into a HashMap drops the insertion order that the LinkedHashMap kept.
    return HashMap<String, String>().also { it.putAll(fields) }
}

/**
 * First read fixes the snapshot of globalFields for the rest of the process.
 */
private val fixedFields: HashMap<String, String> get() = fixedFieldsLazy.value

/**
 * JSONArray and Collection values are not counted here, so reportWithProvider turns them into
 * plain strings before buildFieldMap sees them.
 */
private fun isReportableValue(value: Any?) =
    value != null && (value is ValueObject || value is JSONObject || value is GamebaseException || value is Map<*, *>)

/**
 * Purchase variant with no subcategory. For example, a successful call with body "Item" gives
 * "GB_PURCHASE_ITEM_SUCCESS" at INFO level.
 */
internal fun reportWithFunc(gbException: GamebaseException?, internalReport: GamebaseInternalReport, payload: Map<String, Any?>, stabilityCodeBody: String) {
    reportExceptionLevel(gbException, logLevelFunc(gbException), purchaseStabilityCodeFuncWithException(gbException), internalReport, payload, "Purchase", null, stabilityCodeBody)
}

internal fun reportWithProviderAuth(gbException: GamebaseException?, internalReport: GamebaseInternalReport, payload: Map<String, Any?>, stabilityCodeBody: String) {
    // Uses the general overload with category "Auth" and subcategory "TransferAccount".
    reportWithFunc(gbException, internalReport, payload, "Auth", "TransferAccount", stabilityCodeBody)
}

/**
 * Returns null and reports nothing when GamebaseCore has no internalReport.
 */
internal fun reportIfAvailable(
    funcName: String?,
    errorLog: String?,
    gbException: GamebaseException? = null,
    payload: JSONObject? = null
): Unit? = GamebaseCore.getInstance().internalReport?.reportWrongUsage(funcName, errorLog, gbException, payload)

internal fun reportVersionMismatched(funcName: String, errorLog: String) {
    // The key includes funcName, so each function name gets its own runOnce entry under
    // EqualZoneRule.
    runOnce("reportVersionMismatched.$funcName", EqualZoneRule()) {
        reportIfAvailable(funcName, errorLog)
    }
}

/**
 * Collected at each report, unlike fixedFields. Values passed without toString are dropped by
 * buildFieldMap when null; toString'd ones appear as "null".
 */
private fun buildDeviceFields(stabilityCode: String) = buildFieldMap(
    "GBStabilityCode" to stabilityCode,
    "GBProjectAppID" to GamebaseSystemInfo.getInstance().appId.toString(),
    "GBAppClientVersion" to GamebaseSystemInfo.getInstance().appVersion.toString(),
    "GBServerAPIVersion" to GamebaseSystemInfo.getInstance().serverApiVersion.toString(),
    "GBLaunchingZone" to (if (GamebaseCore.getInstance().isInitialized) {
        GamebaseSystemInfo.getInstance().zoneType
    } else {
        // Before initialization the zone comes from the stored preference, falling back to "real"
        // if reading throws or returns null.
        try {
            PreferencesUtil.getEncryptedString("init_last_user_zone_type", "real")
        } catch (e: Exception) {
            "real"
        } ?: "real"
    }.uppercase(Locale.ROOT)),
    "GBGameEngine" to GamebaseSystemInfo.getInstance().gameEngine.toString(),
    "GBGuestUUID" to GamebaseSystemInfo.getInstance().guestUUID,
    "GBDeviceKey" to GamebaseSystemInfo.getInstance().deviceKey,
    "GBDeviceLanguageCode" to GamebaseSystemInfo.getInstance().deviceLanguageCode.toString(),
    "GBDisplayLanguageCode" to GamebaseSystemInfo.getInstance().displayLanguageCode,
    "GBCountryCodeDevice" to GamebaseSystemInfo.getInstance().countryCodeOfDevice,
    "GBStoreCode" to GamebaseSystemInfo.getInstance().storeCode.toString(),
    "GBNetworkType" to GamebaseSystemInfo.getInstance().networkName.toString().uppercase(Locale.ROOT),
    "GBCarrier" to GamebaseSystemInfo.getInstance().carrierName.toString(),
    "GBLastLoggedInUserID" to (try {
        // A missing or unreadable ID still produces the field, as the text "null", because of the
        // toString below.
        PreferencesUtil.getEncryptedString("auth_last_logged_in_user_id", null)
    } catch (e: Exception) {
        null
    }).toString(),
    "GBLastLoggedInIDP" to (try {
        PreferencesUtil.getEncryptedString("auth_last_logged_in_idp", null)
    } catch (e: Exception) {
        null
    }).toString()
)

internal fun reportExceptionLevel(
    gbException: GamebaseException?,
    logLevel: LogLevel,
    stabilityCodeBodyFunc: (String) -> (String) -> String,
    internalReport: GamebaseInternalReport,
    payload: Map<String, Any?>,
    category: String,
    subCategory: String?,
    stabilityCodeBody: String
) {
    // Body is applied first and category second, matching the curried order of every code
    // function.
    val stabilityCode = stabilityCodeBodyFunc(stabilityCodeBody)(category)
    // GBSubCategory1 is present only when a subcategory is given.
    val categoryFields = if (subCategory == null) HashMap() else buildFieldMap("GBSubCategory1" to subCategory)
    val versionField = buildFieldMap("GBInternalReportVersion" to internalReport.appKeyVersion)
    val projectTypeCode = internalReport.appTypeCode
    val projectTypeField = if (projectTypeCode == null) HashMap<String, String>() else buildFieldMap("GBProjectTypeCode" to projectTypeCode)
    // Map plus keeps the right-hand value on duplicate keys, so payload entries can override
    // device fields, and exception, version and project type fields override the payload.
    internalReport.report(logLevel, category, stabilityCode, fixedFields + buildDeviceFields(stabilityCode) + payload + categoryFields + gbExceptionFieldsFunc(gbException) + versionField + projectTypeField)
}

internal fun reportGeneralLevel(
    logLevel: LogLevel,
    internalReport: GamebaseInternalReport,
    payload: Map<String, Any?>,
    category: String,
    subCategory: String?,
    stabilityCodeBody: String
) {
    // Passes no exception and the suffix-free code function, so the code is GB_<CATEGORY>_<BODY>.
    reportExceptionLevel(null, logLevel, standardStabilityCodeFunc, internalReport, payload, category, subCategory, stabilityCodeBody)
}

internal fun reportWithFunc(gbException: GamebaseException?, internalReport: GamebaseInternalReport, payload: Map<String, Any?>, category: String, subCategory: String?, stabilityCodeBody: String) {
    // Both the log level and the code suffix come from the exception.
    reportExceptionLevel(gbException, logLevelFunc(gbException), stabilityCodeFuncWithException(gbException), internalReport, payload, category, subCategory, stabilityCodeBody)
}

internal fun reportLevelWithException(gbException: GamebaseException?, logLevel: LogLevel, internalReport: GamebaseInternalReport, payload: Map<String, Any?>, category: String, subCategory: String?, stabilityCodeBody: String) {
    // The caller fixes the log level, while the code still gets the suffix from the exception.
    reportExceptionLevel(gbException, logLevel, stabilityCodeFuncWithException(gbException), internalReport, payload, category, subCategory, stabilityCodeBody)
}

/**
 * Must run before the first report, or its fields miss the fixedFields snapshot.
 */
internal fun registerAppInfo(context: Context) {
    context.applicationInfo.packageName?.let { globalFields["GBGameID"] = it }
    try {
        // If the label resource cannot be read, GBGameName is left out and no error is raised.
        globalFields["GBGameName"] = context.resources.getString(context.applicationInfo.labelRes)
    } catch (e: Exception) { }
}

internal fun reportWithProvider(
    gbException: GamebaseException?,
    provider: String,
    extraFields: Map<String, Any?>?,
    providerKey: String,
    internalReport: GamebaseInternalReport,
    subCategory: String?,
    stabilityCodeBody: String
) {
    // Any extraFields key named provider_name overwrites the provider given here, since it is put
    // afterwards.
    val payload = HashMap<String, Any?>().apply {
        putAll(buildFieldMap("provider_name" to provider))
        // Values of reportable types pass through unchanged and are serialized later by
        // buildFieldMap; all others, including null, are turned into strings here.
        extraFields?.mapValues { (_, value) ->
            if (isReportableValue(value)) value!! else value.toString()
        }?.let { putAll(it) }
    }
    // The merged map is handed on as the credential, where provider_name is read back.
    reportWithCredential(gbException, payload, providerKey, internalReport, subCategory, stabilityCodeBody)
}

internal fun reportWithCredential(
    gbException: GamebaseException?,
    credential: Map<String, Any?>?,
    providerKey: String,
    internalReport: GamebaseInternalReport,
    subCategory: String?,
    stabilityCodeBody: String
) {
    // A null credential gives an empty name; a credential without provider_name gives the text
    // "null".
    val providerName = if (credential == null) "" else credential["provider_name"].toString()
    val payload = HashMap<String, Any?>().apply {
        putAll(buildFieldMap(providerKey to providerName))
        if (credential != null) {
            // Works on a copy so removing keys does not change the caller's map.
            val mappingFields = credential.toMutableMap()
            // The forcing mapping entries are moved to top-level fields and kept out of
            // GBCredential.
            if (mappingFields.containsKey("GBForcingMappingKey")) {
                putAll(buildFieldMap("GBForcingMappingKey" to mappingFields["GBForcingMappingKey"]))
                mappingFields.remove("GBForcingMappingKey")
            }
            if (mappingFields.containsKey("GBForcingMappingTicket")) {
                putAll(buildFieldMap("GBForcingMappingTicket" to mappingFields["GBForcingMappingTicket"]))
                mappingFields.remove("GBForcingMappingTicket")
            }
            // The rest, including provider_name, is written as JSON under txtGBCredential.
            putAll(buildFieldMap("GBCredential" to mappingFields))
        }
        // With a non-null credential, a missing thirdIdPCode still becomes the text "null", so the
        // field is added whenever a credential exists.
        val thirdIdPCode = if (credential == null) null else credential["thirdIdPCode"].toString()
        if (thirdIdPCode != null) {
            putAll(buildFieldMap("GBLoginThirdIDPCode" to thirdIdPCode))
        }
    }
    // All credential reports use category "Auth" with an exception-derived level and suffix.
    reportWithFunc(gbException, internalReport, payload, "Auth", subCategory, stabilityCodeBody)
}

internal fun reportGeneralLevel(logLevel: LogLevel, internalReport: GamebaseInternalReport, payload: Map<String, Any?>, stabilityCodeBody: String) {
    // Purchase overload without exception or subcategory. For example, body "Item" gives
    // "GB_PURCHASE_ITEM" with no suffix.
    reportExceptionLevel(null, logLevel, purchaseStabilityCodeFunc, internalReport, payload, "Purchase", null, stabilityCodeBody)
}
