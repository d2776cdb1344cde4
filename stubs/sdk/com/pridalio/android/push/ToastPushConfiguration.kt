/* Stand-in for the push SDK: the configuration ToastPush.initialize takes (app key, service zone, language). */
package com.pridalio.android.push

import android.content.Context
import com.pridalio.android.ServiceZone

class ToastPushConfiguration private constructor(
    val appKey: String,
    val serviceZone: ServiceZone,
    val language: String?
) {
    override fun toString(): String = "ToastPushConfiguration(appKey=$appKey, serviceZone=$serviceZone, language=$language)"

    class Builder internal constructor(private val appKey: String) {
        private var serviceZone = ServiceZone.REAL
        private var language: String? = null

        fun setServiceZone(serviceZone: ServiceZone) = apply { this.serviceZone = serviceZone }
        fun setLanguage(language: String) = apply { this.language = language }
        fun build() = ToastPushConfiguration(appKey, serviceZone, language)
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context, appKey: String) = Builder(appKey)
    }
}
