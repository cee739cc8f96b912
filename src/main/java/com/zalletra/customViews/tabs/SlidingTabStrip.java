/*
 * A LinearLayout that holds the tab views and paints the selection indicator itself in onDraw.
 * SlidingTabLayout reports the page position and scroll fraction through onViewPagerPageChanged,
 * which stores them and invalidates the view. onDraw then places the indicator between the
 * selected tab and the next one, and blends their colours, in proportion to that fraction. The
 * indicator colours repeat across the tabs by index.
 */
package com.zalletra.customViews.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside a SlidingTabLayout. Draws a thin bottom border and, under the
 * selected tab, an indicator that follows the pager's scroll offset.
 */
public class SlidingTabStrip extends LinearLayout {

    private static final int BOTTOM_BORDER_THICKNESS_DIPS = 0;
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
    /**
     * The indicator is 3 dp thick, for example 9 px at a density of 3.
     */
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    /**
     * Both values start at 0. A position with no tab draws no indicator.
     */
    private int selectedPosition;
    private float selectionOffset;
    private int[] indicatorColors = new int[]{DEFAULT_SELECTED_INDICATOR_COLOR};

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this line the indicator would never be
        // painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        int defaultBottomBorderColor = setColorAlpha(Color.BLACK, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

        bottomBorderThickness = (int) (BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        selectedIndicatorPaint = new Paint();
    }

    void setSelectedIndicatorColors(int... colors) {
        // An empty call restores the single default colour, so the modulo in onDraw never divides
        // by zero.
        indicatorColors = colors.length == 0 ? new int[]{DEFAULT_SELECTED_INDICATOR_COLOR} : colors;
        invalidate();
    }

    /** The tab at position is selected, offset (0..1) of the way to the next one. */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();

        if (childCount > 0 && selectedPosition >= 0 && selectedPosition < childCount) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // The colours repeat by tab index. With two colours, tab 3 uses the second one.
            int color = indicatorColors[selectedPosition % indicatorColors.length];

            // The last tab has no next tab, so any fraction is ignored there.
            if (selectionOffset > 0f && selectedPosition < (childCount - 1)) {
                int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                // The fraction weights the next tab's colour, so an offset of 0.25 gives 25% of
                // the next colour.
                if (color != nextColor) color = blendColors(nextColor, color, selectionOffset);

                View nextTitle = getChildAt(selectedPosition + 1);
                // Example: offset 0.5, current tab 0..100 and next tab 100..250 give an indicator
                // from 50 to 175.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);
            // The indicator sits on the bottom edge, selectedIndicatorThickness pixels tall.
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }

        if (bottomBorderThickness > 0) {
            canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
        }
    }

    private static int setColorAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Mixes color1 and color2, ratio 1 giving color1 and 0 giving color2. */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRation = 1f - ratio;
        // Example: ratio 0.25 with red values 200 and 100 gives 200 × 0.25 + 100 × 0.75 = 125.
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
        // Color.rgb makes the result fully opaque, and the fractions are cut off rather than
        // rounded.
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
