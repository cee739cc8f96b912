package com.zalletra.common

import android.util.LruCache

class CachedCommonMark(private val commonMark: CommonMark) : CommonMark {

    val cache: LruCache<Int, CharSequence> = object : LruCache<Int, CharSequence>(1_000_000) {
        override fun sizeOf(key: Int, value: CharSequence?): Int {
            // Size is counted in characters, so the cache holds up to 1,000,000 characters. A null
            // value counts as 1.
            return value?.length ?: 1
        }
    }

    private val sources: LruCache<Int, String> = object : LruCache<Int, String>(1_000_000) {
        override fun sizeOf(key: Int, value: String): Int = value.length
    }

    override fun convertToSpans(text: CharSequence): CharSequence {
        // Entries are keyed by the text's hashCode and used only when the stored source text matches.
        var spanned = if (sources.get(text.hashCode()) == text.toString()) cache.get(text.hashCode()) else null
        if (spanned == null) {
            spanned = commonMark.convertToSpans(text)
            cache.put(text.hashCode(), spanned)
            sources.put(text.hashCode(), text.toString())
        }
        return spanned
    }
}
