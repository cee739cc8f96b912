// Stand-in for Koin 1.x (org.koin:koin-core, not served by any registry): the Koin properties, kept
// in memory by key (given at start or set later with setProperty).
package org.koin.core.property

import java.util.concurrent.ConcurrentHashMap

class PropertyRegistry {

    private val values = ConcurrentHashMap<String, Any>()

    fun add(key: String, value: Any) {
        values[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String): T? = values[key] as T?

    fun containsKey(key: String): Boolean = values.containsKey(key)

    fun delete(key: String) {
        values.remove(key)
    }
}
