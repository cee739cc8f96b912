/*
 * Turns a collection of Points into AR target markers. Each marker's picture comes from the
 * point's first gallery image or its icon, and its radar icon from the point type. The stop, POI
 * and pub bitmaps are static, decoded once and shared by all instances, while
 * TargetMarker.ArMarker is decoded again on each construction. getMarkers needs the two-argument
 * constructor, since the one-argument form leaves points null.
 */
package com.zalletra.ar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.UIL;
import com.zalletra.MySightPOI;
import com.zalletra.R;
import com.jwetherell.augmented_reality.data.DataSource;
import com.jwetherell.augmented_reality.ui.Marker;
import com.jwetherell.augmented_reality.ui.TargetMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.RoutePoint;

public class ArDataSource extends DataSource {


    private static final String TAG = ArDataSource.class.getSimpleName();

    protected static Bitmap stopBitmap;
    protected static Bitmap poiBitmap;
    protected static Bitmap pubBitmap;

    private List<Marker> cachedMarkers = new ArrayList<>();
    private Collection<Point> points;

    public ArDataSource(final Resources res) {
        getBitmaps(res);
    }

    public ArDataSource(final Resources res, final Collection<Point> points) {
        this(res);
        this.points = points;
    }

    private void getBitmaps(Resources res) {
        // stopBitmap guards all three fields because they are always decoded together.
        if (stopBitmap == null) {
            stopBitmap = BitmapFactory.decodeResource(res, R.drawable.ar_stop);
            poiBitmap = BitmapFactory.decodeResource(res, R.drawable.ar_poi);
            pubBitmap = BitmapFactory.decodeResource(res, R.drawable.ar_pub);
        }
        TargetMarker.ArMarker = BitmapFactory.decodeResource(res, R.drawable.ar);
    }


    @Override
    public List<Marker> getMarkers() {

        for (Point point : this.points) {

            TargetMarker targetMarker;

            // RoutePoints, and POIs with a gallery URL, show that image loaded at 50 dp; every
            // other point gets its MySightPOI icon at the same size.
            if (point instanceof RoutePoint || (point.getType() == Point.PointType.POI && point.getFirstGalleryUrl() != null)) {
                // Use the first gallery image.
                targetMarker = getTargetMarker(point, UIL.getImage(point.getFirstGalleryUrl(), ScalarExtensions.dp(50)));
            } else {
                // If no picture, use the POI's icon.
                Bitmap iconForPOI = MySightPOI.iconForPOI(point, ScalarExtensions.dp(50));
                targetMarker = getTargetMarker(point, iconForPOI);
            }

            assignRadarIcon(targetMarker, point);

            // Markers are appended to this instance's own list, and that list itself is returned.
            cachedMarkers.add(targetMarker);
        }
        return cachedMarkers;
    }

    private TargetMarker getTargetMarker(Point p, Bitmap bitmap) {
        Log.v(TAG, p.getName() + " " + p.getLat() + "," + p.getLng());
        // Altitude is fixed at 0, so markers are placed by latitude and longitude only.
        return new TargetMarker(p.getName(), p.getLat(), p.getLng(), 0, bitmap);
    }

    protected void assignRadarIcon(Marker targetMarker, Point p) {

        switch (p.getType()) {
            // Only Stop and POI points get a radar icon here; other types keep whatever the marker
            // starts with.
            case Stop:
                targetMarker.radarIcon = stopBitmap;
                break;
            case POI:
                targetMarker.radarIcon = poiBitmap;
                break;
            default:
                break;
        }
    }
}
