package com.renleren.common.extensions

import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import io.reactivex.Observable

/** GONE when [gone] is true, VISIBLE otherwise. */
fun View.setGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

/** Hides the view (GONE). */
fun View.gone() {
    visibility = View.GONE
}

/** Sets the layout params' height and asks for a new layout. */
fun View.setLpHeight(height: Int) {
    val lp = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    lp.height = height
    layoutParams = lp
}

/** The height the view takes when laid out [width] pixels wide. */
fun View.measureHeight(width: Int): Int {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    return measuredHeight
}

fun View.setPadTop(top: Int) = setPadding(paddingLeft, top, paddingRight, paddingBottom)

fun View.setPadBottom(bottom: Int) = setPadding(paddingLeft, paddingTop, paddingRight, bottom)

/** Takes the view out of its parent; returns the view. */
fun <V : View> V.remove(): V {
    (parent as? ViewGroup)?.removeView(this)
    return this
}

fun TextView.setFont(typeface: Typeface?) {
    this.typeface = typeface
}

fun TextView.setFont(@FontRes font: Int) {
    this.typeface = ResourcesCompat.getFont(context, font)
}

/**
 * Emits, on each layout of this root view, whether the soft keyboard is hidden: the keyboard is
 * taken as shown while the visible part of the window is more than a quarter shorter than the
 * root view. Emits only changes.
 */
fun View.keyboardIsHidden(): Observable<Boolean> = Observable.create<Boolean> { emitter ->
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect()
        getWindowVisibleDisplayFrame(r)
        val height = rootView.height
        val hidden = height == 0 || (height - r.height()) < height / 4
        emitter.onNext(hidden)
    }
    viewTreeObserver.addOnGlobalLayoutListener(listener)
    emitter.setCancellable { viewTreeObserver.removeOnGlobalLayoutListener(listener) }
}.distinctUntilChanged()

/** The same functions for Java and for the callers that use the `ViewExtensions.x(view, …)` form. */
object ViewExtensions {
    @JvmStatic fun setGone(view: View, gone: Boolean) = view.setGone(gone)
    @JvmStatic fun setLpHeight(view: View, height: Int) = view.setLpHeight(height)
    @JvmStatic fun setPadTop(view: View, top: Int) = view.setPadTop(top)
    @JvmStatic fun setPadBottom(view: View, bottom: Int) = view.setPadBottom(bottom)
    @JvmStatic fun <V : View> remove(view: V): V = view.remove()
    @JvmStatic fun setFont(view: TextView, typeface: Typeface?) = view.setFont(typeface)
    @JvmStatic fun setFont(view: TextView, @FontRes font: Int) = view.setFont(font)
}

/** Whether the view is VISIBLE (the function form of the [isVisible] property). */
fun View.isVisible(): Boolean = visibility == View.VISIBLE
