/*
 * Maps language keys to ad lists, built with Gson from JSON text or from an already parsed map,
 * and looks up lists by a preferred order of languages.
 */
package com.zalletra.ads

import com.google.gson.Gson

class AdsListPerLang : HashMap<String, AdsList>() {

    fun getLang(vararg langs: String?): AdsList? {
        // Nulls are dropped, and each code is lowercased and followed by its first two letters
        // when longer. Example: ("en-US", null, "fr") gives en-us, en, fr, and the first key found
        // wins.
        val list = langs
                .flatMap { it?.toLowerCase()?.let { if (it.length > 2) listOf(it, it.substring(0, 2)) else listOf(it) }.orEmpty() }

        return list.firstNotNullOfOrNull { get(it) }
    }

    companion object {
        fun from(jsonText: String): AdsListPerLang = Gson().fromJson(jsonText, AdsListPerLang::class.java)

        fun from(jsonObj: Map<String, List<Map<String, Any>>>): AdsListPerLang =
                AdsListPerLang().apply {
                    jsonObj.forEach { (key, value) ->
                        put(key, value.mapTo(AdsList()) { Ad(it) })
                    }
                }

        fun from(any: Any?): AdsListPerLang? = when (any) {
            is String -> AdsListPerLang.from(any)
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                AdsListPerLang.from(any as Map<String, List<Map<String, Any>>>)
            }
            else -> null
        }
    }
}
