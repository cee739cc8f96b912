/*
 * Holds one entity member as read by Gson, using the keys "id" and "entityname", along with image,
 * coordinate and area fields. Coordinates arrive as strings and are parsed on demand into a
 * CFLocation. That CFLocation is kept in a transient field, so it is not serialized. setDistanceTo
 * replaces the cached value with one measured against the user's position. getDistance reads the
 * distance of whatever is cached, so it reflects the last setDistanceTo call.
 */
package com.zalletra.entity;

import android.location.Location;

import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.CFLocation;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pt.beware.common.Localization;

public class EntityMember implements Serializable {

    @SerializedName("id")
    private int appId;

    @SerializedName("entityname")
    private String entityName;

    private String multimedia;
    private String listImage;

    private String lon;
    private String lat;

    private transient CFLocation location;

    private transient String nameCache;

    public int getAppId() {
        return appId;
    }

    public String getEntityName() {
        nameCache = Localization.tOtherLangs(entityName);
        return nameCache;
    }

    public String getMultimedia() {
        // listImage is used unless stripToNull leaves it null; in that case multimedia is tried
        // the same way.
        final String image = StringUtils.stripToNull(listImage);
        return image == null ? StringUtils.stripToNull(multimedia) : image;
    }

    public CFLocation getLocation() {
        // Missing or empty coordinates mean no location.
        if (lat == null || lon == null || lat.isEmpty() || lon.isEmpty()) return null;
        // Parsed once and then cached. Commas become points, so "38,7" reads as 38.7; text that is
        // still not a number makes Double.parseDouble throw NumberFormatException.
        if (location == null) location = new CFLocation(
                Double.parseDouble(lat.replace(",",".")),
                Double.parseDouble(lon.replace(",",".")));
        return location;
    }

    public CFLocation setDistanceTo(Location myLocation) {
        CFLocation cfLocation = getLocation();
        if (cfLocation == null) return null;
        location = new CFLocation(cfLocation, myLocation);
        return location;
    }

    public float getDistance() {
        CFLocation location = getLocation();
        // NaN stands for a member without coordinates.
        return location == null ? Float.NaN : location.distance;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public Integer getCountry() {
        return country;
    }

    public Integer locationId;
    Integer continent;
    Integer country;
    Integer city;
}
