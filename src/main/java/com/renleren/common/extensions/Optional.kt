package com.renleren.common.extensions

/**
 * Holds a value that may be null, so that it can travel through Rx streams (which refuse nulls).
 */
open class Optional<out T>(val item: T?) {

    val isPresent: Boolean get() = item != null

    override fun equals(other: Any?): Boolean = other is Optional<*> && other.item == item
    override fun hashCode(): Int = item?.hashCode() ?: 0
    override fun toString(): String = "Optional($item)"
}
