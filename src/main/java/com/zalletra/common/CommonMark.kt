/*
 * Contract for turning markdown-like text into a styled CharSequence of spans.
 */
package com.zalletra.common

interface CommonMark {
    fun convertToSpans(
            text: CharSequence
    ): CharSequence
}
