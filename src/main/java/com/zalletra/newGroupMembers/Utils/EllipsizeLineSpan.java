/*
 * Draws a span's text on one line and, when it would run past the right edge of the canvas clip,
 * cuts it short and appends an ellipsis. drawBackground records the clip's left and right edges
 * into shared fields. getSize reports their difference as the span's width, and draw uses the
 * right edge to decide whether to truncate, so the bounds are only known once a background pass
 * has run.
 */
package com.zalletra.newGroupMembers.Utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;
import android.text.style.ReplacementSpan;

/**
 * A span that will automatically ellipsize according to the available width.
 */
public class EllipsizeLineSpan extends ReplacementSpan implements LineBackgroundSpan {

    /**
     * Both stay 0 until drawBackground runs, so getSize reports a width of 0 before the first
     * background pass.
     */
    private int layoutLeft = 0;
    private int layoutRight = 0;

    public EllipsizeLineSpan() {
        super();
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
        Rect clipBound = new Rect();
        canvas.getClipBounds(clipBound);
        layoutLeft = clipBound.left;
        layoutRight = clipBound.right;
    }

    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return layoutRight - layoutLeft;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int width = (int) Math.ceil(paint.measureText(text, start, end));

        // The measured width is rounded up, so text that ends exactly at the right edge is still
        // treated as too long.
        if ((x + width) < layoutRight) {
            canvas.drawText(text, start, end, x, y, paint);
        } else {
            String ellipsisString = "\u2026";
            float ellipsisWidth = paint.measureText(ellipsisString);

            // e.g. with layoutRight 100, x 10 and an ellipsis 8 wide, the text may use 82 pixels;
            // breakText counts how many characters fit measuring forward, and end is moved to
            // start plus that count.
            float availableTextWidth = layoutRight - x - ellipsisWidth;
            end = start + paint.breakText(text, start, end, true, availableTextWidth, null);

            canvas.drawText(text, start, end, x, y, paint);
            // The ellipsis starts right where the shortened text ends, measured again after end
            // changed.
            canvas.drawText(ellipsisString, x + paint.measureText(text, start, end), y, paint);
        }
    }
}
