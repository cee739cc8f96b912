package com.renleren.common.utils

import android.widget.TextView

/** Sets [TextView.visibleText]: blank text hides the view, other text shows it. */
fun TextView.setVisibleText(text: CharSequence?) {
    visibleText = text
}
