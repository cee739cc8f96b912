/*
 * Stores a string-to-string map property as JSON text in ObjectBox and reads it back, passing null
 * through unchanged both ways.
 */
package com.zalletra.guestassistant.requests

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.objectbox.converter.PropertyConverter
import java.lang.reflect.Type

class MapConverter : PropertyConverter<Map<String, String>?, String?> {
    /**
     * The TypeToken keeps the generic key and value types at runtime, so Gson can rebuild a
     * Map<String, String> from the text.
     */
    private val mapTypeToken: Type = object : TypeToken<Map<String, String>>() {}.type
    private val simpleGson = GsonBuilder().create()

    override
    fun convertToDatabaseValue(entityProperty: Map<String, String>?): String? {
        if (entityProperty == null) return null
        return simpleGson.toJson(entityProperty)
    }

    override
    fun convertToEntityProperty(databaseValue: String?): Map<String, String>? {
        if (databaseValue == null) return null
        // Malformed text is not caught here, so the exception reaches the caller.
        return simpleGson.fromJson<Map<String, String>>(databaseValue, mapTypeToken)
    }

}
