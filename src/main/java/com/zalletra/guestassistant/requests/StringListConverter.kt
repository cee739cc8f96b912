/*
 * Stores a string list in one ObjectBox property as Gson JSON text and parses it back. Null maps
 * to null both ways.
 */
package com.zalletra.guestassistant.requests

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.objectbox.converter.PropertyConverter

class StringListConverter : PropertyConverter<List<String>, String> {
    /**
     * The type token keeps List<String> for Gson, which type erasure would lose.
     */
    private val stringListTypeToken = object : TypeToken<List<String>>() {}.type
    private val simpleGson = GsonBuilder().create()

    override fun convertToDatabaseValue(entityProperty: List<String>?) =
            entityProperty?.let { simpleGson.toJson(entityProperty) }

    override fun convertToEntityProperty(databaseValue: String?) =
            databaseValue?.let { simpleGson.fromJson<List<String>>(it, stringListTypeToken) }
}
