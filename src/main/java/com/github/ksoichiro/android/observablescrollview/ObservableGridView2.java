package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's grid for scrolling under a header (entity request grid): the library's
 * ObservableGridView, with its header rows, header count and scroll callbacks.
 */
public class ObservableGridView2 extends ObservableGridView {

    public ObservableGridView2(Context context) {
        super(context);
    }

    public ObservableGridView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableGridView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
