package com.renleren.common.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Calls [action] when the view is tapped three times, each tap within the double-tap timeout of
 * the one before. The third tap is consumed when [action] returns true.
 */
class TripleTapTouchListener(private val action: (View) -> Boolean) : View.OnTouchListener {

    private var taps = 0
    private var lastTapTime = 0L

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.actionMasked != MotionEvent.ACTION_DOWN) return false
        val now = event.eventTime
        taps = if (taps > 0 && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) taps + 1 else 1
        lastTapTime = now
        if (taps == 3) {
            taps = 0
            return action(v)
        }
        return false
    }

    companion object {
        /** Puts a triple-tap listener calling [action] on [view]. */
        @JvmStatic
        @SuppressLint("ClickableViewAccessibility")
        fun set(view: View, action: (View) -> Boolean) {
            view.setOnTouchListener(TripleTapTouchListener(action))
        }
    }
}
