package com.zalletra.ar;

import android.graphics.Bitmap;
import android.location.Location;

/**
 * A named place shown in augmented reality (e.g. the hotel itself), with an optional image; places
 * without an image get the data source's default one.
 */
public class ArPlace {

    private String name;
    private Location location;
    private Bitmap image;

    public ArPlace() {
    }

    public ArPlace(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "ArPlace{" + name + " " + location + "}";
    }
}
