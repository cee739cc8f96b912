package com.renleren.common.extensions

import android.content.Context
import androidx.annotation.LayoutRes
import com.renleren.common.utils.CFArrayAdapter

/** If value is not null, adds it to the collection. */

fun <T> MutableCollection<T>.addIgnoreNull(element: T?) {
    if (element != null) add(element)
}


/**
 * Starts a new chunk before each element that matches f, except the first element, on which f is
 * never called. For example, [1, 5, 2, 6] with f = { it > 4 } gives [[1], [5, 2], [6]].
 */
fun <E> List<E>.splitWhen(f: (E) -> Boolean): List<List<E>> {
    // An empty list gives no chunks, not one empty chunk.
    if (isEmpty()) return emptyList()

    val list = mutableListOf<List<E>>()
    var start = 0
    var current = 0
    for (item in this) {
        if (current != 0 && f(item)) {
            list.add(subList(start, current).toList())
            start = current
        }
        current++
    }
    // The last chunk is a subList view of this list, while earlier chunks are copies made with
    // toList.
    list.add(subList(start, size))
    return list
}


/** Returns the first non-null result of [transform], or throws [NoSuchElementException] if there is none. */

inline fun <T, U> Iterable<T>.firstNonNull(transform: (T) -> U?): U {
    for (element in this) {
        val transformed = transform(element)
        if (transformed != null) return transformed
    }
    throw NoSuchElementException("Collection contains no element matching the predicate.")
}


/** Returns the first non-null result of [transform], or null. */

inline fun <T, U> Iterable<T>.firstNonNullOrNull(transform: (T) -> U?): U? {
    for (element in this) {
        val transformed = transform(element)
        if (transformed != null) return transformed
    }
    return null
}


/** Returns `true` if there's an element that is in both lists. */

fun <T> Iterable<T>.intersects(list: Iterable<T>): Boolean = firstOrNull { list.contains(it) } != null


/**
 * Performs [action] on each element together with its index and returns the collection itself.
 */

inline fun <T, C : Iterable<T>> C.onEachIndexed(action: (index: Int, T) -> Unit): C {
    for ((index, element) in this.withIndex()) {
        action(index, element)
    }
    return this
}


fun <T> List<T>.textAdapter(context: Context, @LayoutRes itemRes: Int = CFArrayAdapter.DEFAULT_LAYOUT, itemText: (T) -> String): CFArrayAdapter<T> =
    object : CFArrayAdapter<T>(context, itemRes, this) {
        override fun getItemText(item: T) = itemText(item)
    }


/**
 * Blank entries are dropped before joining, so separators never double up. For example, ["a", " ",
 * "b"] gives "a, b".
 */
fun List<String>.joinNotBlank(separator: String = ", ") = filter { !it.isNullOrBlank() }.joinToString(separator)


/** A map with non-null [V]s by filtering out null values. */

@Suppress("UNCHECKED_CAST")
fun <K, V> Map<K, V?>.filterNotNullValues(): Map<K, V> = this.filterValues { it != null } as Map<K, V>
