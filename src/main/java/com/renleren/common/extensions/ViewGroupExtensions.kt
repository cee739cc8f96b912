/*
 * Helpers that read, replace and add ViewGroup children, add children with LinearLayout or
 * FrameLayout params, and center children horizontally. Centering measures the span from the
 * leftmost child edge to the rightmost one, then sets left padding to half of the group's leftover
 * width, either at once or after the next layout or pre-draw pass.
 */
package com.renleren.common.extensions

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.core.view.children

operator fun ViewGroup.get(index: Int): View? = this.getChildAt(index)

/**
 * Removing first lets the new view take the same index, so the child count stays the same.
 */
operator fun ViewGroup.set(index: Int, view: View?) {
    this.removeViewAt(index)
    this.addView(view, index)
}

var ViewGroup.first: View?
    get() = getChildAt(0)
    set(value) {
        // Inserts before the current first child rather than replacing it, which shifts the old
        // first child to index 1.
        addView(value, 0)
    }

var ViewGroup.last: View?
    get() = getChildAt(childCount - 1)
    set(value) {
        // Appends after the current last child; nothing is removed.
        addView(value)
    }

fun LinearLayout.addView(child: View, width: Int, height: Int, weight: Float = 0f) {
    addView(child, LinearLayout.LayoutParams(width, height, weight))
}

fun LinearLayout.addView(child: View, width: Int, height: Int, weight: Int) {
    addView(child, LinearLayout.LayoutParams(width, height, weight.toFloat()))
}

fun LinearLayout.addView(
    child: View, width: Int, height: Int, weight: Int = 0, gravity: Int = 0,
    left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0
) {
    LinearLayout.LayoutParams(width, height, weight.toFloat()).apply {
        this.gravity = gravity
        this.leftMargin = left
        this.topMargin = top
        this.rightMargin = right
        this.bottomMargin = bottom
    }.also {
        addView(child, it)
    }
}

fun FrameLayout.addView(child: View, width: Int, height: Int, gravity: Int) {
    addView(child, FrameLayout.LayoutParams(width, height, gravity))
}

/**
 * newView goes in at oldView's index, pushing oldView one slot right; removing oldView then leaves
 * newView at previousIndex.
 */
fun ViewGroup.swap(oldView: View, newView: View) {
    val previousIndex = indexOfChild(oldView)
    addView(newView, previousIndex)
    removeView(oldView)
}

fun ViewGroup.centerViewGroupContentsIfPossible() {
    fun update(view: View) {
        view as ViewGroup
        // Example: children spanning left 10 to right 90 give width 80; a 100-wide group has 20
        // spare, so left padding is 10. With no children this is null and nothing changes.
        val childrenWidth = view.children.map { it.right }.maxOrNull()?.let { maxRight ->
            view.children.map { it.left }.minOrNull()?.let { maxRight - it }
        }
        val availableEmptySpace = childrenWidth?.let { view.width - it }
        availableEmptySpace?.takeIf { it > 1 }?.let { view.setPadding(it / 2, view.paddingTop, view.paddingRight, view.paddingBottom) }
    }

    val group = this
    // Widths are only current once laid out with no pending layout; otherwise it waits for the
    // next layout.
    if (ViewCompat.isLaidOut(group) && !group.isLayoutRequested) {
        update(group)
    } else {
        group.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removed before updating so the padding is applied once.
                view.removeOnLayoutChangeListener(this)
                update(view)
            }
        })
    }
}

fun ViewGroup.centerViewGroupContentsIfPossiblePreDraw(): OneShotPreDrawListener {
    val view = this
    return OneShotPreDrawListener.add(view, Runnable {
        // Takes the last child's right minus the first child's left, so it assumes children are
        // ordered left to right.
        val childrenWidth = view.getChildAt(view.childCount - 1)?.right?.let {
            it - view.getChildAt(0)!!.left
        }
        val availableEmptySpace = childrenWidth?.let { view.width - it }
        availableEmptySpace?.takeIf { it > 1 }?.let { view.setPadding(it / 2, view.paddingTop, view.paddingRight, view.paddingBottom) }
    })
}
