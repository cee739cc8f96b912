// Stand-in for the jwetherell augmented-reality library (a GitHub project, not in any registry):
// the augmented-reality screen, here a fragment with no camera view: it lists the markers in ARData
// with their distance (metres or feet), nearest first, and lists them again whenever the markers or
// the location change. isDeviceCompatible tells whether the device has the camera, accelerometer
// and compass the real view needs.
package com.jwetherell.augmented_reality.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.ui.Marker;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AugmentedReality extends Fragment {

    protected static boolean useCollisionDetection = false;

    private boolean useImperial = false;
    private boolean usingBuiltInLocation = true;
    private float maxZoom = 1f;
    private LinearLayout list;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable onChange = () -> handler.post(this::showMarkers);

    public static boolean isDeviceCompatible(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                && sensors != null
                && sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    public void imperial() {
        useImperial = true;
    }

    public void metric() {
        useImperial = false;
    }

    public void setUsingBuiltInLocation(boolean usingBuiltInLocation) {
        this.usingBuiltInLocation = usingBuiltInLocation;
    }

    public boolean isUsingBuiltInLocation() {
        return usingBuiltInLocation;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void onLocationChanged(Location location) {
        ARData.setCurrentLocation(location);
    }

    protected void markerTouched(Marker marker) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain scrolling list of names and distances, with no camera preview, radar or markers
        // drawn over the image as the library's screen has.
        ScrollView scroll = new ScrollView(inflater.getContext());
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        ARData.addListener(onChange);
        showMarkers();
    }

    @Override
    public void onPause() {
        super.onPause();
        ARData.removeListener(onChange);
    }

    private void showMarkers() {
        if (list == null || getContext() == null) return;
        list.removeAllViews();
        List<Marker> markers = ARData.getMarkers();
        Collections.sort(markers, (a, b) -> Double.compare(a.getDistance(), b.getDistance()));
        for (Marker marker : markers) {
            TextView row = new TextView(getContext());
            double distance = marker.getDistance();
            row.setText(useImperial
                    ? String.format(Locale.US, "%s  %.0f ft", marker.getName(), distance * 3.28084)
                    : String.format(Locale.US, "%s  %.0f m", marker.getName(), distance));
            row.setOnClickListener(v -> markerTouched(marker));
            list.addView(row);
        }
    }
}
