package com.renleren.common.utils

/**
 * A one-to-one map that can also be read backwards: each key has one value and each value one
 * key. Putting a pair removes any earlier pair with the same key or the same value.
 */
class DualHashBidiMap<K, V> {

    private val forward = HashMap<K, V>()
    private val backward = HashMap<V, K>()

    val size: Int get() = forward.size

    /** Returns the value the key had before. */
    fun put(key: K, value: V): V? {
        val old = forward.remove(key)
        if (old != null) backward.remove(old)
        backward.remove(value)?.let { forward.remove(it) }
        forward[key] = value
        backward[value] = key
        return old
    }

    operator fun get(key: K): V? = forward[key]

    fun getKey(value: V): K? = backward[value]

    fun removeKey(key: K): V? = forward.remove(key)?.also { backward.remove(it) }

    fun removeValue(value: V): K? = backward.remove(value)?.also { forward.remove(it) }

    fun containsKey(key: K) = forward.containsKey(key)

    fun containsValue(value: V) = backward.containsKey(value)

    fun clear() {
        forward.clear()
        backward.clear()
    }
}
