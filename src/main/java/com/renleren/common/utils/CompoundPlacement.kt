package com.renleren.common.utils

/** A side of a TextView's compound drawables; [index] is its place in compoundDrawables. */
enum class CompoundPlacement(val index: Int) {
    LEFT(0), TOP(1), RIGHT(2), BOTTOM(3)
}
