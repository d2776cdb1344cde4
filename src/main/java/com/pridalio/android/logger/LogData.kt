package com.pridalio.android.logger

import org.json.JSONObject
import java.io.Serializable

/** One log as stored and sent: its fields by name; a value other than a number or boolean is kept as text. */
class LogData(fields: Map<String, Any?>) : Serializable {
    private val fields = HashMap<String, Any>()

    init {
        for ((key, value) in fields) {
            if (value != null) this.fields[key] = if (value is Number || value is Boolean) value else value.toString()
        }
    }

    fun toJson(): JSONObject = JSONObject(fields)

    companion object {
        private const val serialVersionUID = 1L
    }
}
