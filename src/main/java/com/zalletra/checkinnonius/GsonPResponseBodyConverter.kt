/*
 * Turns a JSONP response such as get_room_info({...}) into a typed object. It drops the text up to
 * and including the opening parenthesis, then lets the Gson adapter read the JSON value that
 * follows.
 */
package com.zalletra.checkinnonius

import com.google.gson.Gson
import com.google.gson.TypeAdapter

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Converter

class GsonPResponseBodyConverter<T>(val gson: Gson,
                                    val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        // use closes the body's stream once parsing ends, whether or not it succeeds.
        return value.charStream().use { reader ->
            // Skip the JSONP callback prefix up to the opening parenthesis
            var c = reader.read()
            // For get_room_info({"a":1}), the loop consumes "get_room_info(", so the adapter
            // starts at {"a":1}.
            while (c != '('.toInt() && c != -1) {
                c = reader.read()
            }

            adapter.read(gson.newJsonReader(reader))
        }
    }
}
