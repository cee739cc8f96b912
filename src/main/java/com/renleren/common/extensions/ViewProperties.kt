package com.renleren.common.extensions

import android.view.View

/** GONE when true, VISIBLE when set to false. */
var View.isGone: Boolean
    get() = visibility == View.GONE
    set(value) = setGone(value)

/** VISIBLE when true, GONE when set to false. */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) = setGone(!value)

/** The layout params' height (0 while the view has no layout params). */
var View.lpHeight: Int
    get() = layoutParams?.height ?: 0
    set(value) = setLpHeight(value)
