/*
 * Lets ObjectBox keep a list of strings in one string column by writing it as JSON with Gson and
 * parsing it back; null stays null both ways.
 */
package com.zalletra.checkinpestana.Bd

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.objectbox.converter.PropertyConverter

class StringListConverter : PropertyConverter<List<String>, String> {
    /**
     * Holds the full List<String> type, which a plain class reference would lose, for fromJson to
     * use.
     */
    private val stringListTypeToken = object : TypeToken<List<String>>() {}.type
    private val simpleGson = GsonBuilder()
        .create()

    override fun convertToDatabaseValue(entityProperty: List<String>?): String? {
        return entityProperty?.let {
            simpleGson.toJson(it)
        }
    }

    override fun convertToEntityProperty(databaseValue: String?): List<String>? {
        return databaseValue?.let {
            simpleGson.fromJson<List<String>>(it, stringListTypeToken)
        }
    }
}
