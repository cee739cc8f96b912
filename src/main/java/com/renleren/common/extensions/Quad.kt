package com.renleren.common.extensions

import java.io.Serializable

/** Four values, like [Triple] with one more. */
data class Quad<out A, out B, out C, out D>(val first: A, val second: B, val third: C, val fourth: D) : Serializable {
    override fun toString(): String = "($first, $second, $third, $fourth)"
}
