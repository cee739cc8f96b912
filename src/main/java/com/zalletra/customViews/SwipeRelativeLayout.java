/*
 * A RelativeLayout that reports upward flings to a listener. Every touch event passes through a
 * GestureDetector before normal dispatch, so children still get all events and the detector sees
 * them even when a child consumes them. FlingListener calls onSwipe when a fling ends higher than
 * it began, with little sideways movement.
 */
package com.zalletra.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.renleren.common.utils.Log;

public class SwipeRelativeLayout extends RelativeLayout {
    private static final String TAG = "SwipeRelativeLayout";
    /**
     * May stay null; a fling is then still detected and logged but nobody is told.
     */
    private OnSwipeListener onSwipeListener;

    public void setOnSwipeListener(final OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public SwipeRelativeLayout(final Context context) {
        super(context);
        init();
    }

    public SwipeRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SwipeRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr,
                               final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private GestureDetector mGestureDetector;

    public interface OnSwipeListener {
        void onSwipe();
    }

    private void init() {
        Log.d(TAG, "Creates gesture detector");
        mGestureDetector = new GestureDetector(getContext(), new FlingListener());
    }

    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Largest sideways movement, in pixels, that still counts as a vertical swipe.
         */
        private static final int X_THRESHOLD = 30;

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                               final float velocityY) {
            super.onFling(e1, e2, velocityX, velocityY);
            final float x1 = e1.getX();
            final float x2 = e2.getX();
            float deltaX = Math.abs(x1 - x2);
            // Screen y grows downward, so e1 lower than e2 means an upward move. Example: y 500 to
            // 200 with x 100 to 120 gives deltaX 20, a swipe; x 100 to 140 gives 40, not a swipe.
            if (e1.getY() > e2.getY() && deltaX <= X_THRESHOLD) {
                Log.d(TAG, "Down to Up swipe performed");
                if (onSwipeListener != null) {
                    onSwipeListener.onSwipe();
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        Log.d(TAG, "Dispatch touch event");
        // The detector's result is ignored, so a swipe never consumes the event and children
        // handle it as usual.
        mGestureDetector.onTouchEvent(ev);
        // Be sure to call the superclass implementation
        return super.dispatchTouchEvent(ev);
    }
}
