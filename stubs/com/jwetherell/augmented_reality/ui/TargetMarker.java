// Stand-in for the jwetherell augmented-reality library (a GitHub project, not in any registry): a
// marker drawn with an image (its own, else the shared ArMarker image).
package com.jwetherell.augmented_reality.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

public class TargetMarker extends Marker {

    public static Bitmap ArMarker;

    private final Bitmap bitmap;

    public TargetMarker(String name, double latitude, double longitude, double altitude, Bitmap bitmap) {
        super(name, latitude, longitude, altitude, Color.WHITE);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap != null ? bitmap : ArMarker;
    }
}
