/*
 * Persists one nullable value as JSON in the app's files directory, using the given JSON helper's
 * gson and Type, with an in-memory cache. getValue and setValue let it act as a property delegate,
 * so reading or assigning the property calls readSyncOrNull or writeSync. Unlike FileStore, none
 * of these methods is synchronized, and parse errors reach the caller.
 */
package com.zalletra.serializeutils

import com.renleren.common.CFApp
import com.renleren.common.utils.JSON
import com.renleren.common.utils.Log
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import kotlin.reflect.KProperty

class JSONFile<T>(val type: Type, val name: String? = null, val json: JSON = JSON()) {

    private var cache: T? = null

    private val file = File(CFApp.storedContext.filesDir, "$name.json")

    private fun fromS(s: String): T = json.gson.fromJson(s, type)

    private fun toS(value: T): String = json.gson.toJson(value)

    @Throws(IOException::class)
    fun readSyncOrNull(): T? {
        cache?.let { return it }
        if (file.exists() && file.length() > 0) {
            val s = file.readText()
            return json.gson.fromJson<T>(s, type).also { cache = it }
        } else {
            return null
        }
    }

    fun writeSync(value: T?) {
        when {
            // Skips the disk when the value equals the cache. Before the first read the cache is
            // null, so writing null then does nothing but log.
            value == cache -> Unit
            value == null -> clearSync()
            else -> {
                cache = value
                file.writeText(json.gson.toJson(value))
            }
        }
        Log.i(TAG, "$name: $cache")
    }

    private fun clearSync() {
        cache = null
        if (file.exists() && !file.delete()) throw IllegalStateException("Failed to delete '$file'.")
    }

    @Throws(IOException::class)
    operator fun getValue(thisRef: Any, property: KProperty<*>): T? = readSyncOrNull()

    operator fun setValue(thisRef: Any, property: KProperty<*>, value: T?) = writeSync(value)

    companion object {
        private val TAG = JSONFile::class.java.simpleName

        inline fun <reified T> of(name: String? = null, json: JSON = JSON()): JSONFile<T> {
            // The anonymous TypeToken subclass keeps T's full generic type, for example
            // List<String>, which T::class would lose.
            val type: Type = object : TypeToken<T>() {}.type
            return JSONFile(type, name, json)
        }
    }
}
