/*
 * A list view whose scrolling can be switched off with a flag. When the flag is false, a
 * touch-down is reported as not handled and no touch is intercepted, so the list never starts a
 * gesture; other actions still reach the superclass.
 */
package com.zalletra.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.github.ksoichiro.android.observablescrollview.ObservableListView

class GUObservableListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ObservableListView(context, attrs, defStyle) {

    /**
     * Read on each touch event, so changing it takes effect on the next gesture.
     */
    var isScrollingEnabled = true
    //Simple easy way to disable scrolling!

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (ev.action == MotionEvent.ACTION_DOWN) {//can disable which action you want
            isScrollingEnabled && super.onTouchEvent(ev)
        } else super.onTouchEvent(ev)
    }

    /**
     * Returning false here leaves the whole gesture to the child views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return isScrollingEnabled && super.onInterceptTouchEvent(ev)
    }

    companion object {

        private val TAG = GUObservableListView::class.java.simpleName
    }
}
