package com.renleren.common.extensions

import android.content.Intent
import android.os.Bundle

/**
 * Returns the class name from the component if available, otherwise an intent to string.
 * This should be more readable.
 * e.g.: `amzn://apps/android?p=com.pinterest SEARCH amzn://apps/android?p=com.pinterest`
 *
 * In practice the call will be made to the class name so the string is usually shorter.
 * e.g.: `PinterestActivityApj`
 */
fun Intent?.toClassNameBundleString(): String =
    if (this == null) ""
    else this.component?.className?.split(".")?.last() ?: "$action ${this.dataString ?: ""}"

fun Intent?.eq(other: Intent?): Boolean {
    // filterEquals ignores extras, so they are compared separately as maps.
    return (if (this == null) other == null else this.filterEquals(other) && this.extras?.toMap() == other?.extras?.toMap())
}

fun Bundle?.toDescriptiveString(): String {
    if (this == null) return ""
    return "Bundle[${keySet().joinToString(", ") { "$it=${get(it)}" }}]"
}

@Suppress("DEPRECATION")
inline fun Bundle.toMap() = keySet().map { it to get(it) }.toMap()

fun Bundle?.eq(other: Bundle?): Boolean {
    // A null bundle equals only another null.
    return (if (this == null) other == null else this.toMap() == other?.toMap())
}
