/*
 * An ArrayDeque subclass that also stores a capacity given at construction, with a companion
 * factory that builds an empty one from that capacity.
 */
package com.zalletra.common

import java.util.ArrayDeque

class ViewCache<T>(val capacity: Int) : ArrayDeque<T>() {
    override val size: Int
        get() {
            return super.size
        }

    companion object {
        fun <T> newInstance(capacity: Int): ViewCache<T> {
            return ViewCache<T>(capacity)
        }
    }
}
