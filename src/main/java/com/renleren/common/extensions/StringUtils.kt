/*
 * Plain top-level functions exposed to Java as StringUtils, wrapping Kotlin null-safe string
 * helpers: defaults for null or empty input, blank and empty checks, joining, capitalizing and
 * trimming to null.
 */
@file:JvmName("StringUtils")

package com.renleren.common.extensions

fun defaultString(s: String?): String = s ?: ""
fun defaultString(str: String?, defaultStr: String = ""): String = str ?: defaultStr

/**
 * An empty string also falls back to the default, not only null.
 */
fun defaultIfEmpty(string: String?, defaultStr: String = ""): String = if (string.isNullOrEmpty()) defaultStr else string

fun defaultIfEmpty(s: String?): String = if (s.isNullOrEmpty()) "" else s

fun dropLast(string: String, n: Int): String = string.dropLast(n)

fun isBlank(string: CharSequence?): Boolean = string == null || string.isBlank()

fun isNotEmpty(string: String?): Boolean = !string.isNullOrEmpty()

fun isEmpty(string: String?): Boolean = string.isNullOrEmpty()

/**
 * Null input gives null, while an empty iterable gives "".
 */
fun join(iterable: Iterable<*>?, separator: String): String? = iterable?.joinToString(separator)

fun capitalize(string: String): String = string.capitalize()

fun isNotBlank(string: CharSequence?): Boolean = string != null && string.isNotBlank()

/**
 * Trims first, so both "  " and null give null.
 */
fun stripToNull(string: String?): String? = string?.trim()?.takeIf { it.isNotEmpty() }
