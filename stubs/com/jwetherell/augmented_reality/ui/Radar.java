// Stand-in for the jwetherell augmented-reality library (a GitHub project, not in any registry):
// the radar's look, set by the app (background image, own-position icon, top padding).
package com.jwetherell.augmented_reality.ui;

import android.graphics.Bitmap;

public class Radar {

    public static Bitmap circleImage;
    public static Bitmap icon;
    private static float paddingY;

    public static void setPaddingY(float padding) {
        paddingY = padding;
    }

    public static float getPaddingY() {
        return paddingY;
    }
}
