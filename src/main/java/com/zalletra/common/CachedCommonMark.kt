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

    override fun convertToSpans(text: CharSequence): CharSequence {
        // Entries are keyed by the text's hashCode.
        var spanned = cache.get(text.hashCode())
        if (spanned == null) {
            spanned = commonMark.convertToSpans(text)
            cache.put(text.hashCode(), spanned)
        }
        return spanned
    }
}
