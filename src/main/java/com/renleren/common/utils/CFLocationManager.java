package com.renleren.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.LocationSource;
import com.renleren.common.CFApp;

import java.util.ArrayList;
import java.util.List;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Location updates from the system's GPS and network providers, passed to its listeners (it is a
 * map LocationSource too). Updates run while it is started; the newest fix is kept as the last
 * location.
 */
public class CFLocationManager implements LocationSource {

    private static final String TAG = CFLocationManager.class.getSimpleName();
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10;

    private final List<OnLocationChangedListener> listeners = new ArrayList<>();
    private final List<TaskCompletionSource<Location>> waiting = new ArrayList<>();
    private Location lastLocation;
    private boolean started = false;
    private OnLocationChangedListener activated;

    private final LocationListener systemListener = new LocationListener() {
        @Override public void onLocationChanged(@NonNull Location location) { onNewLocation(location); }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override public void onProviderEnabled(@NonNull String provider) { }
        @Override public void onProviderDisabled(@NonNull String provider) { }
    };

    public CFLocationManager() {
    }

    /** Whether the app may read the location (fine or coarse). */
    public static boolean hasPermission() {
        Context context = CFApp.getStoredContext();
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static LocationManager system() {
        return (LocationManager) CFApp.getStoredContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts the updates (when allowed); the last known location is taken at once. */
    @SuppressLint("MissingPermission")
    public void start() {
        if (started || !hasPermission()) return;
        LocationManager lm = system();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!lm.getAllProviders().contains(provider)) continue;
            Location known = lm.getLastKnownLocation(provider);
            if (known != null) onNewLocation(known);
            lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, systemListener, Looper.getMainLooper());
            started = true;
        }
        if (started) Log.v(TAG, "Started");
    }

    /** Stops the updates. */
    public void stop() {
        if (!started) return;
        system().removeUpdates(systemListener);
        started = false;
        Log.v(TAG, "Stopped");
    }

    /** Forgets what subclasses keep; nothing here. */
    public void clear() {
    }

    @Override
    public void activate(@NonNull OnLocationChangedListener listener) {
        activated = listener;
        addListenerAndLocate(listener);
    }

    /** Removes the listener given to activate; the updates stop when no listener is left. */
    @Override
    public void deactivate() {
        deactivate(null);
    }

    /** Removes the listener (the one given to activate when null); the updates stop when no listener is left. */
    public void deactivate(OnLocationChangedListener listener) {
        if (listener == null) {
            listener = activated;
            activated = null;
        }
        if (listener != null) removeListener(listener);
        else if (listeners.isEmpty()) stop();
    }

    /** Adds the listener, gives it the last location when there is one, and starts the updates. */
    public void addListenerAndLocate(OnLocationChangedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        if (lastLocation != null) listener.onLocationChanged(lastLocation);
        start();
    }

    public void removeListener(OnLocationChangedListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && waiting.isEmpty()) stop();
    }

    /** The newest location received, or null. */
    public Location getLastLocation() {
        return lastLocation;
    }

    /** The last location, or the next one when none was received yet. */
    public Task<Location> getLastLocationTask() {
        if (lastLocation != null) return Task.forResult(lastLocation);
        TaskCompletionSource<Location> tcs = new TaskCompletionSource<>();
        waiting.add(tcs);
        start();
        if (!started) {
            waiting.remove(tcs);
            tcs.trySetResult(lastLocation);
        }
        return tcs.getTask();
    }

    protected void onNewLocation(Location location) {
        if (lastLocation != null && location.getTime() < lastLocation.getTime()) return;
        lastLocation = location;
        for (OnLocationChangedListener l : new ArrayList<>(listeners)) l.onLocationChanged(location);
        for (TaskCompletionSource<Location> tcs : new ArrayList<>(waiting)) tcs.trySetResult(location);
        waiting.clear();
    }
}
