/*
 * Builds AR target markers from ArPlaces, each at its location with altitude 0. Each marker shows
 * the place's own image or a shared default image, and uses the POI bitmap as its radar icon.
 * Unlike ArDataSource, the POI bitmap is decoded once per instance, and every place gets the same
 * radar icon.
 */
package com.zalletra.ar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.renleren.common.utils.Log;
import com.zalletra.R;
import com.jwetherell.augmented_reality.data.DataSource;
import com.jwetherell.augmented_reality.ui.Marker;
import com.jwetherell.augmented_reality.ui.TargetMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A Data Source that uses {@link ArPlace}s
 */
public class ArPlaceDataSource extends DataSource {

    private static final String TAG = ArPlaceDataSource.class.getSimpleName();
    private final Bitmap poiBitmap;
    private List<Marker> cachedMarkers = new ArrayList<>();
    private Collection<ArPlace> points;
    private Bitmap cachedDefaultImage;
    private Resources res;

    public ArPlaceDataSource(final Resources res, final Collection<ArPlace> points) {
        poiBitmap = BitmapFactory.decodeResource(res, R.drawable.ar_poi);
        this.res = res;
        this.points = points;
    }

    public Bitmap getDefaultImage() {
        // Decoded on first use, then reused for every place of this instance that has no image.
        if (cachedDefaultImage == null) cachedDefaultImage = BitmapFactory.decodeResource(res, R.drawable.aug_reality);
        return cachedDefaultImage;
    }


    @Override
    public List<Marker> getMarkers() {

        for (ArPlace point : this.points) {

            TargetMarker targetMarker;
            targetMarker = getTargetMarker(point.getName(), point.getLocation(), point.getImage());

            // Markers are appended to this instance's own list, and that list itself is returned.
            cachedMarkers.add(targetMarker);
        }
        return cachedMarkers;
    }

    private TargetMarker getTargetMarker(String name, Location location, Bitmap image) {
        if (image == null) image = getDefaultImage();

        Log.v(TAG, name + " " + location.getLatitude() + "," + location.getLongitude());
        TargetMarker targetMarker = new TargetMarker(name, location.getLatitude(), location.getLongitude(), 0, image);
        targetMarker.radarIcon = poiBitmap;
        return targetMarker;
    }
}
