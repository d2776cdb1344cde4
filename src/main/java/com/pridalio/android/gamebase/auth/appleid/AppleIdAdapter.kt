/*
 * Plugs Apple ID sign-in into the shared web-login flow. It reports its version from AppleIdInfo
 * and names AppleIdWebLoginActivity as the activity the base adapter launches. On initialize, it
 * fills in a service id from launching information when none is set.
 */
package com.pridalio.android.gamebase.auth.appleid

import android.content.Context

import com.pridalio.android.gamebase.auth.WebLoginAuthAdapter
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.log.Logger

class AppleIdAdapter : WebLoginAuthAdapter() {
    override fun getAdapterVersion(): String {
        return AppleIdInfo.VERSION
    }

    override fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        super.initialize(applicationContext, authProviderConfiguration)
        Logger.d("AuthAppleId", "Auth AppleId Adapter Version: ${getAdapterVersion()}")

        // Falls back to the service id from the launching information when none is set
        if (getServiceId() == null) {
            // The key path is built from the provider name: a provider named appleid would look up
            // launching.app.idP.appleid.serviceId.
            val serviceId = JsonUtil.findValue(
                authProviderConfiguration.getLaunchingInformation(),
                "launching.app.idP.${getProviderName()}.serviceId"
            )
            setServiceId(serviceId)
        }
    }

    override fun getWebLoginActivityClass(): Class<AppleIdWebLoginActivity> {
        return AppleIdWebLoginActivity::class.java
    }
}
