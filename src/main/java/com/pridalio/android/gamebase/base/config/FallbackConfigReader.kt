package com.pridalio.android.gamebase.base.config

import android.content.Context
import com.pridalio.android.gamebase.base.ResourceUtil

/** The second source of settings: the app's string resources of the same name. */
object FallbackConfigReader : ConfigReader() {
    override fun find(context: Context, key: String): Any? =
        ResourceUtil.getResourceId(context, key, "string").takeIf { ResourceUtil.isValidResourceId(it) }
            ?.let { context.getString(it) }
}
