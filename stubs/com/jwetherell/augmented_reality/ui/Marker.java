// Stand-in for the jwetherell augmented-reality library (a GitHub project, not in any registry): a
// place shown in augmented reality: its name, position and radar icon, and its distance in metres
// from the current location (ARData).
package com.jwetherell.augmented_reality.ui;

import android.graphics.Bitmap;
import android.location.Location;

import com.jwetherell.augmented_reality.data.ARData;

public class Marker {

    public Bitmap radarIcon;

    private final String name;
    private final Location location = new Location("marker");
    private final int color;

    public Marker(String name, double latitude, double longitude, double altitude, int color) {
        this.name = name;
        this.color = color;
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public Location getLocation() {
        return location;
    }

    public double getDistance() {
        return ARData.getCurrentLocation().distanceTo(location);
    }

    @Override
    public String toString() {
        return name;
    }
}
