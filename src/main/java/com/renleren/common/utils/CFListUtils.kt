/*
 * Top-level list helpers, gathered by the JvmName annotation into one Java class called
 * CFListUtils so Java callers can use them as static methods. Most helpers build a new ArrayList
 * and leave their input unchanged. The moveTo extensions and selectAndRemove change the list they
 * are given in place. RxJava Predicate and Function types serve as the callbacks.
 */
@file:JvmName("CFListUtils")

package com.renleren.common.utils

import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

fun <T> list(vararg objects: T): ArrayList<T> = arrayListOf(*objects)

fun isEmpty(coll: Collection<*>?): Boolean = coll == null || coll.isEmpty()
fun isNotEmpty(coll: Collection<*>?): Boolean = !isEmpty(coll)

fun <T> emptyIfNull(list: List<T>?): List<T> = list ?: emptyList()

fun <T> filter(list: List<T>, predicate: Predicate<T>): List<T> {
    val filtered = ArrayList<T>()
    for (element in list) {
        if (predicate.test(element)) {
            filtered.add(element)
        }
    }
    return filtered
}

fun <T> first(list: List<T>?): T? = list?.firstOrNull()

/**
 * Only the first match is moved, and idx > 0 skips an element that is already first or missing;
 * for example [a, b, c].moveToTop(c) gives [c, a, b].
 */
fun <T> MutableList<T>.moveToTop(element: T) {
    val idx = indexOf(element)
    if (idx > 0) {
        removeAt(idx)
        add(0, element)
    }
}

/**
 * An element that is already last is removed and added again, which leaves the order as it was; a
 * missing element is ignored.
 */
fun <T> MutableList<T>.moveToBottom(element: T) {
    val idx = indexOf(element)
    if (idx >= 0) {
        removeAt(idx)
        add(element)
    }
}

/**
 * A negative index is ignored, but an index at or past size makes removeAt throw.
 */
fun <T> MutableList<T>.moveIndexToTop(index: Int) {
    if (index > 0) add(0, removeAt(index))
}

fun <T> merge(vararg lists: Collection<T>): ArrayList<T> {
    val newArray = ArrayList<T>()
    lists.forEach { list -> newArray.addAll(list) }
    return newArray
}

/**
 * A List is cast to MutableList and appended to in place, and that same object is returned. If
 * appending throws UnsupportedOperationException, the elements are added to a new ArrayList copy
 * instead, and other collections are always copied; the cast to L is unchecked.
 */
@SafeVarargs
fun <T, L : List<T>> add(list: Collection<T>, vararg objects: T): L {
    if (list is List<T>) {
        try {
            (list as MutableList<T>).addAll(listOf(*objects))
            return list as L
        } catch (e: UnsupportedOperationException) {
            // Unmodifiable..
        }
    }
    val newList = ArrayList(list)
    newList.addAll(listOf(*objects))
    return newList as L
}

fun <T : Any> removeNullElements(arrayList: ArrayList<T?>): ArrayList<T> {
    return arrayList.filterNotNullTo(ArrayList<T>())
}


/**
 * Wraps around the list ends: for size 3, an element at index 0 and offset -1 give (0 - 1 + 3) % 3
 * = 2, the last element. It throws when the element is absent, which includes every empty list.
 */
fun <T> sibling(list: List<T>, element: T, offset: Int): T {
    val indexOf = list.indexOf(element)

    if (indexOf == -1) throw RuntimeException("Element not found")

    return list[(indexOf + offset + list.size) % list.size]
}


fun <I, O> map(inputCollection: Iterable<I>, transformer: Function<in I, out O>): ArrayList<O> =
        inputCollection.mapTo(ArrayList<O>(), { i ->
            transformer.apply(i)
        })


@Throws(Exception::class)
fun <I, E, O : Collection<E>> flatMap(inputCollection: Iterable<I>, transformer: Function<in I, out O>): List<E> {
    val collection = ArrayList<E>()
    inputCollection.forEach { i ->
        collection.addAll(transformer.apply(i))
    }
    return collection
}

/**
 * The iterator's remove is used so the list can be changed during the loop; the removed items come
 * back in their original order.
 */
fun <T> selectAndRemove(list: MutableList<T>, predicate: Predicate<T>): List<T> {
    val newArray = ArrayList<T>()
    val iterator = list.iterator()
    while (iterator.hasNext()) {
        val item = iterator.next()
        if (predicate.test(item)) {
            newArray.add(item)
            iterator.remove()
        }
    }
    return newArray
}
