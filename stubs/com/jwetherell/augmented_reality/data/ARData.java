// Stand-in for the jwetherell augmented-reality library (a GitHub project, not in any registry):
// the markers shown and the current location (0,0 until one is known). Whoever shows them is told
// when either changes.
package com.jwetherell.augmented_reality.data;

import android.location.Location;

import com.jwetherell.augmented_reality.ui.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ARData {

    private static final List<Marker> markers = new ArrayList<>();
    private static Location currentLocation = new Location("ARData");
    private static final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static void clearMarkers() {
        synchronized (markers) {
            markers.clear();
        }
        changed();
    }

    public static void addMarkers(Collection<Marker> newMarkers) {
        synchronized (markers) {
            markers.addAll(newMarkers);
        }
        changed();
    }

    public static List<Marker> getMarkers() {
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    public static synchronized Location getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(Location location) {
        synchronized (ARData.class) {
            currentLocation = location;
        }
        changed();
    }

    public static void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public static void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private static void changed() {
        for (Runnable listener : listeners) listener.run();
    }
}
