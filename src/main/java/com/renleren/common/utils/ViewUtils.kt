/*
 * Helpers that show or hide views based on their content or alpha, compute a view height from its
 * width and an aspect ratio, and find a view's vertical position inside the visible window frame.
 * The height helper returns a bolts Task: it completes at once when the width is already measured,
 * and otherwise later from a layout-change callback. The ViewUtils object forwards to the same
 * functions as static methods for Java callers.
 */
package com.renleren.common.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import bolts.Task
import bolts.TaskCompletionSource
import com.renleren.common.utils.CodeUtils.runOnLayoutChange

inline var TextView.visibleText: CharSequence?
    get() = text
    set(value) {
        // Null or blank text hides the view and leaves its old text in place; only non-blank text
        // is written.
        if (value.isNullOrBlank()) visibility = View.GONE else {
            visibility = View.VISIBLE
            text = value
        }
    }

fun TextView?.setUrlOrHideView(url: String?) {
    if (this == null) return
    visibility = if (url.isNullOrBlank()) View.GONE else View.VISIBLE
    text = UrlUtils.simplifyUrlForDisplay(url)
    setOnClickListener {
        UrlUtils.tryAll(context, url)
    }
}

fun calculateViewHeightForRatio(view: View, aspectRatio: Double?): Task<Int> {

    // A null ratio yields WRAP_CONTENT instead of a pixel height.
    if (aspectRatio == null) return Task.forResult(ViewGroup.LayoutParams.WRAP_CONTENT)

    // A zero width means the view has not been measured yet; with a width of 400 and a ratio of
    // 0.75 the result is 300.
    val width = view.measuredWidth.takeIf { it != 0 }
    if (width != null) {
        return Task.forResult((width*aspectRatio).toInt())
    }

    val tcs = TaskCompletionSource<Int>()
    // Uses the view's width after layout, or the parent's width if that is zero, and reports
    // through the Boolean whether a result was set.
    runOnLayoutChange(view) {
        (it.measuredWidth.takeIf { it != 0 }
            ?: (it.parent as View).measuredWidth.takeIf { it != 0 })
            ?.let { width ->
                tcs.trySetResult((width*aspectRatio).toInt())
                return@runOnLayoutChange true
            }
        return@runOnLayoutChange false

    }
    return tcs.task
}

fun getVerticalPositionOfViewInActivity(activity: Activity, view: View) : Int {
    val r = Rect()
    activity.window.decorView.getWindowVisibleDisplayFrame(r)
    val contentViewTop= r.top
    val viewThingLocation = IntArray(2)
    view.getLocationInWindow(viewThingLocation)
    // The view's window y minus the top of the visible frame; a view at y 300 with a frame top of
    // 75 gives 225.
    return viewThingLocation[1] - contentViewTop
}

fun setAlphaVisibility(alpha: Float, vararg views: View?) {
    // Zero alpha makes views INVISIBLE, so they keep their layout space; any other alpha shows
    // them, and null entries are skipped.
    val viewsVisibility = if (alpha == 0F) View.INVISIBLE else View.VISIBLE
    for (view in views) {
        view?.alpha = alpha
        view?.visibility = viewsVisibility
    }
}

/** The functions above in the `ViewUtils.x(view, …)` form, for Java and for the callers that use it. */
object ViewUtils {
    @JvmStatic fun setVisibleText(view: TextView?, text: CharSequence?) { view?.visibleText = text }
    @JvmStatic fun setUrlOrHideView(view: TextView?, url: String?) = view.setUrlOrHideView(url)
    @JvmStatic fun getVerticalPositionOfViewInActivity(activity: Activity, view: View): Int =
        com.renleren.common.utils.getVerticalPositionOfViewInActivity(activity, view)
    @JvmStatic fun setAlphaVisibility(alpha: Float, vararg views: View?) =
        com.renleren.common.utils.setAlphaVisibility(alpha, *views)
}
