/*
 * Keeps a key-value store as one JSON string in memory, grouped into sections named "GENERAL", an
 * entity id, or a custom label. It writes that string to shared preferences only when save runs.
 * load replaces the in-memory string with the stored one, so it must run before reads can see
 * persisted data. set and remove change memory only, unless the AndSave variants are used. Each
 * read or write reparses the whole string, and the companion singleton hands out one instance per
 * process.
 */
package com.zalletra.common.objects

import android.content.Context
import com.renleren.common.utils.Log
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.zalletra.showLogAndTrace
import org.json.JSONException
import org.json.JSONObject

class AppStorage private constructor(var context: Context) {

    /**
     * Serialized JSON object whose top-level keys are section labels and whose values are objects
     * mapping keys to values; null means nothing is held.
     */
    private var cache: String? = null

    override fun toString(): String {
        return cache?.toString() ?: ""
    }

    fun save() {
        try {
            val sharedPreferences = context.getSharedPreferences("APPCACHE", Context.MODE_PRIVATE)

            // apply writes asynchronously; with a null cache the stored entry is cleared, so a
            // later load yields null.
            sharedPreferences
                    .edit()
                    .putString("APPCACHEJSON", cache)
                    .apply()

        } catch (e: Exception) {

            Log.e(TAG, e.message)
        }

    }

    fun load() {
        // Any failure while reading preferences leaves the cache null, discarding whatever was in
        // memory.
        cache = try {
            val sharedPreferences = context.getSharedPreferences("APPCACHE", Context.MODE_PRIVATE)

            sharedPreferences.getString("APPCACHEJSON", null)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    operator fun set(key: String, value: Any) = set(key, value, null)

    fun set(key: String, value: Any, entityId: Int?) {
        // Example: set("k", 5, 7) on an empty cache stores {"7":{"k":5}}; without an id the
        // section is "GENERAL".
        val label = if (entityId == null) "GENERAL" else entityId.toString()
        if (cache == null) {
            cache = JSONObject().put(label, JSONObject().put(key, value)).toString()
        } else {
            val jsonObject = JSONObject(cache!!)
            try {
                // If the section is missing, getJSONObject throws and the catch creates the
                // section holding only this key; other sections and keys are kept.
                jsonObject.getJSONObject(label).put(key, value)
            } catch (e: Exception) {
                Log.d(TAG, e.message ?: "Error in 'set' function")
                jsonObject.put(label, JSONObject().put(key, value))
            }

            cache = jsonObject.toString()
        }
    }

    /**
     * Same merge as set, but the caller names the section, for example one from
     * getCustomeLabelForUser.
     */
    @Throws(JSONException::class)
    fun setWithCustomLabel(key: String, value: Any, label: String) {
        if (cache == null) {
            cache = JSONObject().put(label, JSONObject().put(key, value)).toString()
        } else {
            val jsonObject = JSONObject(cache!!)
            try {
                jsonObject.getJSONObject(label).put(key, value)
            } catch (e: Exception) {
                Log.d(TAG, e.message ?: "Error in 'set' function")
                jsonObject.put(label, JSONObject().put(key, value))
            }

            cache = jsonObject.toString()
        }
    }

    operator fun get(key: String, entityId: Int? = null): Any? {
        val label = if (entityId == null) "GENERAL" else entityId.toString()
        return if (cache != null) {
            try {
                Log.d(TAG, "get " + key + " -> " + label + " ")
                // Returns the raw JSON value (Integer, String, JSONObject and so on); a missing
                // section or key throws and yields null.
                JSONObject(cache!!).getJSONObject(label).get(key)
            } catch (e: Exception) {
                showLogAndTrace(TAG, e)
                null
            }

        } else null
    }

    fun getAsString(key: String, entityId: Int? = null): String? {
        val label = if (entityId == null) "GENERAL" else entityId.toString()
        return if (cache != null) {
            try {
                // getString converts non-string values, so a stored 5 comes back as "5".
                JSONObject(cache!!).getJSONObject(label).getString(key)
            } catch (e: Exception) {
                showLogAndTrace(TAG, e)
                null
            }
        } else null
    }

    fun getFromCustomLabel(key: String, label: String): Any? {
        return if (cache != null) {
            try {
                Log.d(TAG, "get " + key + " -> " + label + " ")
                JSONObject(cache!!).getJSONObject(label).get(key)
            } catch (e: Exception) {
                showLogAndTrace(TAG, e)
                null
            }

        } else null
    }

    fun remove(key: String, entityId: Int? = null) {
        val label = if (entityId == null) "GENERAL" else entityId.toString()
        if (cache == null) {
            return
        }
        try {
            val jsonObject = JSONObject(cache!!)
            // A missing section is logged and ignored, and the reparsed string is still written
            // back.
            try {
                jsonObject.getJSONObject(label).remove(key)
            } catch (e: Exception) {
                showLogAndTrace(TAG, e)
            }

            cache = jsonObject.toString()

        } catch (e: Exception) {
            showLogAndTrace(TAG, e)
        }

    }

    fun removeAndSave(key: String, entityId: Int? = null) {
        val label = if (entityId == null) "GENERAL" else entityId.toString()
        if (cache != null) {
            val jsonObject = JSONObject(cache!!)
            try {
                jsonObject.getJSONObject(label).remove(key)
            } catch (e: Exception) {
                Log.d(TAG, e.message ?: "Error in 'remove' function")
            }

            cache = jsonObject.toString()
        }
        // Saves even when the cache is null, which clears the persisted entry.
        save()
    }

    fun removeAll() {
        // Clears memory only; the stored copy stays until save runs.
        cache = null
    }

    fun removeAllAndSave() {
        cache = null
        save()
    }

    fun setAsStringList(key: String, value: List<String>, entityId: Int? = null) {
        try {
            // The list is stored as a JSON array string, so ["a","b"] becomes the text ["a","b"]
            // that getAsStringList parses back.
            val json = jacksonObjectMapper().writeValueAsString(value)
            set(key, json, entityId)

        } catch (e: Exception) {
            showLogAndTrace(TAG, e)
        }

    }

    fun getAsStringList(key: String, entityId: Int? = null): List<String>? {
        return try {
            val json = getAsString(key, entityId)
            // A missing key gives null; text that is not a JSON array of strings throws and also
            // yields null.
            json?.let { jacksonObjectMapper().readValue(json, object : TypeReference<List<String>>() {}) }
        } catch (e: Exception) {
            showLogAndTrace(TAG, e)
            null
        }

    }

    /**
     * AppStorage.getInstance(context) builds the single instance on the first call, and later
     * context arguments are ignored.
     */
    companion object : MakeSingleton<AppStorage, Context>(::AppStorage) {

        private val TAG = AppStorage::class.java.simpleName

        /**
         * For example, serverId 42 gives "custome_label_user_42".
         */
        fun getCustomeLabelForUser(serverId: Long): String {
            return "custome_label_user_$serverId"
        }
    }
}
