package com.renleren.common.extensions

/**
 * The Levenshtein (edit) distance between this string and [other], or -1 when it is larger than
 * [stop]. For example "lisbon".levenshteinDistance("lisboa", 2) is 1, and with stop 0 it is -1.
 */
fun String.levenshteinDistance(other: String, stop: Int): Int {
    if (kotlin.math.abs(length - other.length) > stop) return -1
    var previous = IntArray(other.length + 1) { it }
    var current = IntArray(other.length + 1)
    for (i in 1..length) {
        current[0] = i
        var rowMin = current[0]
        for (j in 1..other.length) {
            val cost = if (this[i - 1] == other[j - 1]) 0 else 1
            current[j] = minOf(previous[j] + 1, current[j - 1] + 1, previous[j - 1] + cost)
            rowMin = minOf(rowMin, current[j])
        }
        // Every later row is at least this row's minimum, so the limit can't be met any more.
        if (rowMin > stop) return -1
        val t = previous; previous = current; current = t
    }
    return previous[other.length].takeIf { it <= stop } ?: -1
}
