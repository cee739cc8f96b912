package com.zalletra.features

import com.zalletra.app.allViews
import android.app.Activity
import android.view.View
import android.widget.TextView

/** The texts shown by the visible text views of [activity]'s window. */
fun shownTexts(activity: Activity?): List<String> =
        activity?.window?.decorView?.allViews().orEmpty()
                .filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

/** The shown view whose text is [text], or whose clickable ancestor holds it. */
fun clickable(activity: Activity, text: String): View? {
    var view: View? = activity.window.decorView.allViews().filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }
    while (view != null && !view.isClickable) view = view.parent as? View
    return view
}
