package com.pridalio.android.gamebase

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager
import com.pridalio.android.gamebase.base.GamebaseListenerRegistry
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import java.util.Locale
import java.util.UUID

/**
 * What the SDK knows of the app and the device, filled by GamebaseCore.initialize. The store code
 * is set once: a later initialize with another store code keeps the first and is posted as a
 * wrong change.
 */
object GamebaseSystemInfo {
    private var context: Context? = null

    var appId: String? = null
        private set
    var appVersion: String? = null
        private set
    var serverApiVersion: String? = null
        private set
    var zoneType: String = "real"
        private set
    var storeCode: String? = null
        private set
    val gameEngine: String = "NATIVE"
    val deviceLanguageCode: String get() = Locale.getDefault().language
    val displayLanguageCode: String get() = Gamebase.getDisplayLanguageCode()
    val countryCodeOfDevice: String get() = Locale.getDefault().country

    /** A random id kept in the preferences: the same for every run on this device. */
    val guestUUID: String
        get() = PreferencesUtil.getEncryptedString("system_info_guest_uuid", null)
            ?: UUID.randomUUID().toString().also { PreferencesUtil.putEncryptedString("system_info_guest_uuid", it) }

    val deviceKey: String?
        get() = context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }

    @Suppress("DEPRECATION")
    val networkName: String?
        get() = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.typeName

    val carrierName: String?
        get() = (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName

    @JvmStatic
    fun getInstance(): GamebaseSystemInfo = this

    fun initialize(context: Context, configuration: GamebaseConfiguration) {
        this.context = context.applicationContext
        appId = configuration.appId
        appVersion = configuration.appVersion
        serverApiVersion = configuration.serverApiVersion
        zoneType = configuration.zoneType
        val current = storeCode
        if (current != null && current != configuration.storeCode) {
            GamebaseListenerRegistry.postSystemInfoChanged(
                GamebaseSystemInfoWrongChangedStoreCode(current, configuration.storeCode)
            )
        } else {
            storeCode = configuration.storeCode
        }
    }
}
