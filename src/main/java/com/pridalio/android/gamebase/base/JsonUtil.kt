package com.pridalio.android.gamebase.base

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import org.json.JSONObject

/** JSON mapping on Gson, plus the look-up of a value by a dotted path. */
object JsonUtil {
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    @JvmStatic
    fun toJSONString(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    @JvmStatic
    fun toJSONObject(value: Any?): Any = JSONObject(toJSONString(value))

    /**
     * The value at [path] ("a.b.c") in the JSON text [json] as a string (JSON text for an object
     * or array), or null when the text is no JSON object or the path leads nowhere.
     */
    @JvmStatic
    fun findValue(json: String?, path: String): String? {
        var element: JsonElement? = try {
            json?.let { JsonParser.parseString(it) }
        } catch (e: Exception) {
            null
        }
        for (key in path.split('.')) {
            element = element?.takeIf { it.isJsonObject }?.asJsonObject?.get(key)
        }
        return when {
            element == null || element.isJsonNull -> null
            element.isJsonPrimitive -> element.asString
            else -> element.toString()
        }
    }
}
