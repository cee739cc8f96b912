/*
 * Stores values as Gson JSON parsed against the given Type, so generic element types survive a
 * round trip.
 */
package com.zalletra.serializeutils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type
import java.security.KeyStoreException
import org.threeten.bp.OffsetDateTime

open class JSONFileStore<T>(private val storeName: String, val typeToken: Type) : FileStore<T>(storeName) {

    override val ext = "json"

    /**
     * Registers OffsetDateTimeAdapter so OffsetDateTime fields are read and written as ISO strings
     * with an offset.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(OffsetDateTime::class.java, OffsetDateTimeAdapter())
        .create()

    @Throws(KeyStoreException::class)
    override fun fromS(s: String): T = gson.fromJson(s, typeToken)

    override fun toS(v: T): String = gson.toJson(v)
}
