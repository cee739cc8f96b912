package com.zalletra.app

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Views of a screen or dialog, as a user finds them. */
fun View.allViews(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

fun View.findShownText(text: String): TextView? =
        allViews().filterIsInstance<TextView>().firstOrNull { it.text.toString() == text && it.isShown }

fun Dialog.allViews(): List<View> = window!!.decorView.allViews()

/** The view that takes a tap on [view]: itself or the nearest parent with a click listener. */
fun clickable(view: View): View {
    var v: View? = view
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    return v ?: view
}
