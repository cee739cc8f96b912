/*
 * AR camera screen that fills ARData with markers for Points or ArPlaces and sets the maximum zoom
 * from the distance of the furthest one. In onCreate it takes its mode from the delegate:
 * SPECIFIC_POINTS loads the delegate's points at once, and MANUAL lets the delegate call setPoints
 * or setArLocations. In both modes onStart and onStop activate and deactivate the shared
 * LocationManager. That manager delivers fixes to onLocationChanged, which passes them on at most
 * once per 90 seconds.
 */
package com.zalletra.ar;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.renleren.common.utils.TaskUtils;
import com.renleren.common.utils.UnitUtils;
import com.google.android.gms.maps.LocationSource;
import com.zalletra.R;
import com.zalletra.common.LocationManager;
import com.jwetherell.augmented_reality.activity.TargetedAugmentedReality;
import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.data.DataSource;
import com.jwetherell.augmented_reality.ui.Marker;
import com.jwetherell.augmented_reality.ui.Radar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.RCLocation;
import pt.beware.RouteCore.UI.MySightLocationManager;

public class ArFragment extends TargetedAugmentedReality implements LocationSource.OnLocationChangedListener {

    public void setDelegate(ARDataSourceDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Read in onCreate, so a delegate must be set by then unless the host activity implements this
     * interface.
     */
    public interface ARDataSourceDelegate {
        List<Point> getPoints();

        ARMode getArMode();

        void setupAr(ArFragment arFragment);
    }

    public enum ARMode {

        @Deprecated CURRENT_STOP,
        @Deprecated CLOSEST_POINTS,

        SPECIFIC_POINTS,
        MANUAL;

        /**
         * Only these modes turn location updates on in onStart.
         */
        public boolean isLocationRequired() {
            return this==SPECIFIC_POINTS||this==MANUAL;
        }
    }

private static final String TAG = ArFragment.class.getSimpleName();
/**
 * Meters per zoom unit: a furthest marker 4,000 m away gives a max zoom of 5.
 */
public static final float METERS_PER_ZOOM_UNIT = 800f;
    public static final long MAX_DISTANCE_METERS = 200_000_000;
    public static final int UPDATE_INTERVAL_IN_MILLIS = 90 * 1000; // 1.5mins
    private static final String locale = Locale.getDefault().getLanguage();
    /**
     * Limits setPoints to the first entries after sorting; 0 or below means no limit.
     */
    public static int MAX_POINTS = -1;

    static {
        // Runs once at class load and applies to every instance.
        Radar.setPaddingY(60);
    }

    private ARDataSourceDelegate mDelegate;
    private ARMode arMode;
    /**
     * Fixes that arrive before this time in millis are dropped; 0 lets the next fix through and
     * also refits the zoom.
     */
    private long nextUpdate;
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // Units and collision detection are set before super.onCreate so the base class starts
        // with them.
        if (UnitUtils.getSystem() == UnitUtils.System.IMPERIAL) imperial();
        else metric();
        Radar.circleImage = BitmapFactory.decodeResource(getResources(), R.drawable.radar_view);
        useCollisionDetection = true;

        super.onCreate(savedInstanceState);

        // Locations come from LocationManager, activated in onStart, instead of the base class's
        // own provider.
        setUsingBuiltInLocation(false);

        setMaxZoom(2f);

        Radar.icon = BitmapFactory.decodeResource(getResources(), R.drawable.star);

        // A host activity that implements the delegate replaces one given through setDelegate.
        if (getActivity() instanceof ARDataSourceDelegate) {
            mDelegate = (ARDataSourceDelegate) getActivity();
        }

        arMode = mDelegate.getArMode();
        switch (arMode) {
            case SPECIFIC_POINTS:
                if (mDelegate.getPoints() != null) setPoints(mDelegate.getPoints());
                break;
            case MANUAL:
                mDelegate.setupAr(this);
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the throttle, so the first fix after a restart passes and refits the zoom.
        nextUpdate = 0;
        if (arMode.isLocationRequired()) LocationManager.getManager().activate(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (arMode.isLocationRequired()) LocationManager.getManager().deactivate();
    }

    public void setPoints(List<Point> points) {
        ARData.clearMarkers();
        // sortAndFilter writes the furthest distance here, since it returns only the points.
        AtomicInteger furthest = new AtomicInteger(-1);
        DataSource dataSource = new ArDataSource(getResources(), sortAndFilter(points, furthest));
        setMaxZoom(furthest.get() / METERS_PER_ZOOM_UNIT);
        ARData.addMarkers(dataSource.getMarkers());
    }

    public void setArLocations(List<ArPlace> locations) {
        ARData.clearMarkers();

        // Markers are added only in this callback, so ARData stays empty until the last location
        // arrives; a failed task is only logged.
        MySightLocationManager.getManager().getLastLocationTask().onSuccess(task -> {
            Location location = task.getResult();

            float furthest = -1;
            for (ArPlace l : locations) {
                float distance = l.getLocation().distanceTo(location);
                if (distance > furthest) furthest = distance;
            }

            DataSource dataSource = new ArPlaceDataSource(getResources(), locations);
            setMaxZoom(furthest / METERS_PER_ZOOM_UNIT);
            ARData.addMarkers(dataSource.getMarkers());

            return null;
        }).continueWith(TaskUtils.LogErrorContinuation);
    }

    private List<Point> sortAndFilter(Collection<Point> givenPoints, AtomicInteger furthestOut) {
        Location originalLocation = ARData.getCurrentLocation();
        Location location = originalLocation;

        // Check if location is OK. Try using the last provided LocationManager location.
        if (originalLocation.getLatitude() == 0 && originalLocation.getLongitude() == 0) {
            Location lastLocation = LocationManager.getManager().getLastLocation();
            if (lastLocation != null) location = lastLocation;
                // If the LocationManager also doesn't have a location, use the center of all points.
            else {
                location = RCLocation.getCenterOfPoints(givenPoints);
                // With only the points' center as origin, the next real fix must pass at once so
                // the zoom is refitted.
                nextUpdate = 0;
            }
        }

        List<RCLocation> list = new ArrayList<>();
        for (Point p : givenPoints) {
            list.add(new RCLocation(p, location));
        }

        Collections.sort(list);

        // Points are sorted by RCLocation's ordering before the cut, so the first MAX_POINTS are
        // kept.
        if (MAX_POINTS > 0 && list.size() > MAX_POINTS) {
            list = list.subList(0, MAX_POINTS);
        }

        int furthest;
        if (list.isEmpty()) {
            Log.w(TAG, "No points to show");
            // With nothing to show, 2,000 m is used, giving a max zoom of 2.5.
            furthest = 2000;
        } else {
            // The last entry's distance after sorting is taken as the furthest.
            furthest = (int) list.get(list.size() - 1).distance;
        }

        List<Point> points = new ArrayList<>();
        for (RCLocation l : list) {
            points.add(l.stop);
        }

        list.clear();

        Log.i(TAG, "New Points: " + givenPoints + " further: " + furthest);
        if (furthestOut != null) furthestOut.set(furthest);
        return points;
    }

    @Override
    protected void markerTouched(Marker marker) {
        // does nothing.
    }

    @Override public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        Log.v(TAG, "onLocationChanged");

        if (System.currentTimeMillis() >= nextUpdate) {
            // The first fix after a reset rescales zoom from the markers' distances before the
            // base class handles it.
            if (nextUpdate == 0) updateZoom();
            nextUpdate = System.currentTimeMillis()+ UPDATE_INTERVAL_IN_MILLIS;
            super.onLocationChanged(location);
        }
    }

    private void updateZoom() {
        double max=-1;
        for (Marker m:ARData.getMarkers()) {
            if (m.getDistance()>max) max = m.getDistance();
        }
        // Without markers the current zoom is kept.
        if (max < 0) return;
        // Adds a 20% margin: markers up to 1,000 m away give 1000 * 1.2 / 800 = 1.5.
        setMaxZoom((float) (max * 1.2 / METERS_PER_ZOOM_UNIT));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            FragmentActivity activity = getActivity();
            // A screen view is reported only when the fragment is visible and attached.
            if (activity != null) ArUtilsKt.getAnalyticsForAr().screen(activity, mTitle);
        }
    }
}
