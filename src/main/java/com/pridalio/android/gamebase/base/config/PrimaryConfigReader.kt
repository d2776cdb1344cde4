package com.pridalio.android.gamebase.base.config

import android.content.Context
import android.content.pm.PackageManager

/** The first source of settings: the app's manifest meta-data. */
object PrimaryConfigReader : ConfigReader() {
    override fun find(context: Context, key: String): Any? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)
}
