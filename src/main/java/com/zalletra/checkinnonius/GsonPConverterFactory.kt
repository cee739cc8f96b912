/*
 * Supplies Retrofit with response converters that strip a JSONP callback wrapper and parse the
 * rest with Gson.
 */
package com.zalletra.checkinnonius

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class GsonPConverterFactory : Converter.Factory() {
    /**
     * Maps snake_case JSON keys onto camelCase fields, so the key guest_name fills a field named
     * guestName.
     */
    val gson = GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .create()

    /**
     * Returns a JSONP converter for every response type; request bodies fall back to Retrofit's
     * other factories.
     */
    override fun responseBodyConverter(type: Type,
                                       annotations: Array<Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return GsonPResponseBodyConverter(gson, adapter)
    }
}
