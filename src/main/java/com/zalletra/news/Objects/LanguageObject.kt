/*
 * Holds a language name and code as two read-only strings compared by value.
 */
package com.zalletra.news.Objects

data class LanguageObject(
    val name: String,
    val code: String
)
