/*
 * A GridView that sizes itself to show every row instead of scrolling, and that keeps touch events
 * away from its items.
 */
package com.zalletra.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GridViewMatchContents extends GridView {

  public GridViewMatchContents(Context context) {
    super(context);
  }

  public GridViewMatchContents(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GridViewMatchContents(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public GridViewMatchContents(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /** onMeasure grid to match content. */
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // An AT_MOST spec with a large bound lets the grid measure all its rows, and copying the
    // measured height into the layout params keeps that full height.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0xFFFFFF, MeasureSpec.AT_MOST));
    getLayoutParams().height = getMeasuredHeight();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Ignore ACTION_SCROLL events.
    return (ev.getAction() != MotionEvent.ACTION_SCROLL) && super.onTouchEvent(ev);
  }

  /**
   * Returning true for every event stops touches from reaching child views; they go to
   * onTouchEvent above instead.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Also need this to prevent the scroll
    return true;
  }
}
