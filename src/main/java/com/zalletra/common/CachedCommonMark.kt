package com.zalletra.common

import android.util.LruCache

class CachedCommonMark(private val commonMark: CommonMark) : CommonMark {

    val cache: LruCache<String, CharSequence> = object : LruCache<String, CharSequence>(1_000_000) {
        override fun sizeOf(key: String, value: CharSequence?): Int {
            // Size is counted in characters, so the cache holds up to 1,000,000 characters. A null
            // value counts as 1.
            return value?.length ?: 1
        }
    }

    override fun convertToSpans(text: CharSequence): CharSequence {
        // Entries are keyed by the text itself, so two texts with the same hash never share one.
        var spanned = cache.get(text.toString())
        if (spanned == null) {
            spanned = commonMark.convertToSpans(text)
            cache.put(text.toString(), spanned)
        }
        return spanned
    }
}
