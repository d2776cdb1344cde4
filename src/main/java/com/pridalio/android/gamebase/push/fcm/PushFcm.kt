/*
 * Checks that each string resource named in the app's manifest meta-data exists, and reports the
 * FCM adapter's version string. PushAdapter loads this object by reflection through its INSTANCE
 * field, compares adapterVersion with the SDK version and calls validate, whose error it only
 * reports.
 */
package com.pridalio.android.gamebase.push.fcm

import android.content.Context
import android.content.pm.PackageManager

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ResourceUtil
import com.pridalio.android.gamebase.base.push.Pushable

import java.util.Locale

@Keep
object PushFcm : Pushable {
    
    override val adapterVersion: String
        get() = "2.42.1"
    
    override fun validate(context: Context): GamebaseException? {
        try {
            // GET_META_DATA is needed for the metaData bundle to be filled in. If the app has no
            // meta-data at all, the getString call below runs on null, throws, and the catch
            // returns an exception.
            val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            val platformResourceMetaDataValue = metaData.getString("com.gamebase.sdk.push.firebase.resources_validate")
            if (null != platformResourceMetaDataValue) {
                // The value is a comma-separated list of resource names. It returns on the first
                // name that does not resolve to a string resource, so with the list a,b and a
                // missing, b is never looked up.
                for (platformResourceName in platformResourceMetaDataValue.split(",")) {
                    if (ResourceUtil.isValidResourceId(ResourceUtil.getResourceId(context, platformResourceName, "string"))) {
                        continue
                    }
                    return GamebaseError.newErrorWithAppendMessage(
                        TAG,
                        5999,
                        String.format(
                            Locale.US,
                            "While using the Push-FCM module, the '%s' value is not defined.",
                            platformResourceName
                        )
                    )
                }
            }
        } catch (exception: Exception) {
            return GamebaseException(TAG, 5999, exception)
        }
        return null
    }
    
    private const val TAG = "com.pridalio.android.gamebase.push.fcm.PushFcm"
}
