package com.pridalio.android.gamebase.base

/**
 * Base of the SDK's value objects: they turn into JSON through Gson, and toString() is that JSON.
 */
abstract class ValueObject {
    open fun toJsonString(): String = JsonUtil.toJSONString(this)

    override fun toString(): String = toJsonString()

    companion object {
        @JvmStatic
        fun <T> fromJson(json: String?, type: Class<T>): T? = json?.let { JsonUtil.fromJson(it, type) }
    }
}
