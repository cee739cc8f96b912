package com.zalletra.features

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The texts shown by the visible text views of [activity]'s window. */
fun shownTexts(activity: Activity?): List<String> =
        activity?.window?.decorView?.let { views(it) }.orEmpty()
                .filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

/** The shown view whose text is [text], or whose clickable ancestor holds it. */
fun clickable(activity: Activity, text: String): View? {
    var view: View? = views(activity.window.decorView).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }
    while (view != null && !view.isClickable) view = view.parent as? View
    return view
}

fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)
