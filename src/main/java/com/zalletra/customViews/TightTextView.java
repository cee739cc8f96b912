/*
 * A TextView that, once a maximum width or ems is set and the width spec is not EXACTLY, shrinks
 * its measured width to its widest wrapped line. Wrapping can leave the view as wide as the limit
 * while every line is narrower; a second measure pass with that line width removes the blank
 * space.
 */
package com.zalletra.customViews;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class TightTextView extends AppCompatTextView {
    /**
     * Set by setMaxWidth or setMaxEms and never cleared.
     */
    private boolean hasMaxWidth;

    public TightTextView(Context context) {
        this(context, null, 0);
    }

    public TightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!hasMaxWidth || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }

        Layout layout = getLayout();
        int lineCount = layout.getLineCount();
        // A single line is already as wide as its text, so only wrapped text is shrunk.
        if (lineCount > 1) {
            float textRealMaxWidth = 0;
            for (int n=0; n < lineCount; n++) {
                textRealMaxWidth = Math.max(textRealMaxWidth, layout.getLineWidth(n));
            }

            // Example: lines of 180.4 and 150 px in a view measured at 220 give w = 180, and the
            // view is measured again with AT_MOST 180.
            int w = Math.round(textRealMaxWidth);
            if (w<getMeasuredWidth()) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), heightMeasureSpec);
            }
        }
    }

    @Override
    public void setMaxWidth(final int maxPixels) {
        super.setMaxWidth(maxPixels);
        hasMaxWidth = true;
    }

    @Override
    public void setMaxEms(final int maxems) {
        super.setMaxEms(maxems);
        hasMaxWidth = true;
    }
}
