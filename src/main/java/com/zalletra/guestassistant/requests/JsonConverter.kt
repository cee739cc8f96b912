/*
 * Base ObjectBox converter that stores a property as JSON text through a Gson taken from JSON();
 * each subclass passes the Type used to read it back.
 */
package com.zalletra.guestassistant.requests

import com.renleren.common.utils.JSON
import com.renleren.common.utils.Log
import io.objectbox.converter.PropertyConverter
import java.lang.reflect.Type

abstract class JsonConverter<T : Any>(val typeToken: Type) : PropertyConverter<T, String> {

    protected val gson = JSON().gson

    override fun convertToDatabaseValue(entityProperty: T?): String? {
        if (entityProperty == null) return null
        return gson.toJson(entityProperty)
    }

    override fun convertToEntityProperty(databaseValue: String?): T? {
        return try {
            // Bad JSON is logged and yields null, so the entity still loads; a null column also
            // gives null.
            databaseValue?.let { gson.fromJson<T>(it, typeToken) }
        } catch (e: Exception) {
            Log.w(this::class.java.simpleName, "Error deserializing '$databaseValue'", e)
            null
        }
    }
}
