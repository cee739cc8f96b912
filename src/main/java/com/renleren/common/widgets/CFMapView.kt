package com.renleren.common.widgets

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView

/**
 * A MapView that reports touches to an [OnMapTouchListener] and, while it is being touched,
 * stops [viewToDisallowInterceptTouchEvent] (e.g. a scrolling parent) from taking the gesture.
 */
class CFMapView(context: Context, options: GoogleMapOptions?) : MapView(context, options) {

    fun interface OnMapTouchListener {
        fun onTouch(event: MotionEvent)
    }

    private var onMapTouchListener: OnMapTouchListener? = null

    /** The parent that must not intercept the touches on the map. */
    var viewToDisallowInterceptTouchEvent: ViewGroup? = null

    fun setOnMapTouchListener(listener: OnMapTouchListener?) {
        onMapTouchListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> viewToDisallowInterceptTouchEvent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> viewToDisallowInterceptTouchEvent?.requestDisallowInterceptTouchEvent(false)
        }
        onMapTouchListener?.onTouch(ev)
        return super.dispatchTouchEvent(ev)
    }
}
