/*
 * A place from screens data fitted into the inherited Point model. JSON fills its own fields, and
 * afterDeserialization copies them into the inherited fields for name, coordinates, category and
 * type, and converts the additional information entries. getMultimedia builds the gallery and
 * audio lists into a Multimedia object on first use and keeps it. writeToParcel and the Parcel
 * constructor must list the same twenty-three values in the same order, as each read consumes the
 * next value written.
 */
package com.zalletra.screens.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.JSONDeserializable;

import java.util.ArrayList;
import java.util.List;

import pt.beware.RouteCore.AdditionalInfo;
import pt.beware.RouteCore.AdditionalInformation;
import pt.beware.RouteCore.Multimedia;
import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.RatingPoints;

public class Place extends Point implements Parcelable, JSONDeserializable {

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
    private String name;
    private String description;
    private double latitude;
    private double longitude;
    private Integer viewId;
    private String summary;
    private String placeType;
    private String subType;
    private String contentCategoryIcon;
    private String contentCategoryName;
    private String subTypeMultimedia;
    private List<String> images;
    private List<String> audios;
    private ArrayList<AdditionalInformation> additionalInformation;

    @Override public String getName() {
        return name;
    }

    @Override public String getDescription() {
        return description;
    }

    @Override public String getNameEn() {
        return name;
    }

    @Override public void afterDeserialization() {
        code_name = name;
        code_description = description;

        lat = latitude;
        lng = longitude;

        // subTypeMultimedia and subTypeNameCode take the content category's icon and name.
        subTypeMultimedia = contentCategoryIcon;
        subTypeNameCode = contentCategoryName;

        point_type = placeType;

        // Each AdditionalInformation becomes an AdditionalInfo through toAdditionalInfo; this
        // converted list is the one written to a Parcel.
        additionalInfo = CFListUtils.map(additionalInformation, AdditionalInformation::toAdditionalInfo);
    }

    @Override public Multimedia getMultimedia() {
        // Built only once; later changes to images or audios do not reach an object that already
        // exists.
        if (multimediaObj == null) {
            multimediaObj = new Multimedia();
            multimediaObj.addGalleryUrls(images);
            multimediaObj.addAudioUrls(audios);
        }
        return multimediaObj;
    }

    protected Place(Parcel in) {
        id = in.readInt();
        // A null viewId was written as 0, so it comes back as 0, not null.
        viewId = in.readInt();
        name = in.readString();
        summary = in.readString();
        description = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        radius = in.readInt();
        // The type is stored by enum ordinal, so writer and reader rely on PointType keeping its
        // constants in the same order; e.g. ordinal 2 reads back as the third constant.
        setPointType(PointType.values()[in.readInt()]);
        link = in.readString();
        icon_link = in.readString();
        subTypeNameCode = in.readString();
        subTypeMultimedia = in.readString();
        subType = in.readString();
        images = in.createStringArrayList();
        audios = in.createStringArrayList();
        // Trip profile ids go through an int array and back into a list, keeping their order.
        tripProfiles_list = intArrayToList(in.createIntArray());
        isTop = in.readInt() == 1;
        additionalInfo = in.createTypedArrayList(AdditionalInfo.CREATOR);
        //noinspection unchecked
        ratingsCache = in.createTypedArrayList(RatingPoints.CREATOR);
        requestTypeId = in.readInt();
        requestURL = in.readString();
        openInBrowser = in.readInt() == 1;
    }

    private ArrayList<Integer> intArrayToList(int[] array) {
        final ArrayList<Integer> ints = new ArrayList<>(array.length);
        for (int i : array) {
            ints.add(i);
        }
        return ints;
    }

    private int[] intListToArray(List<Integer> integers) {
        // Each Integer is unboxed into the array at the same index.
        final int[] ints = new int[integers.size()];
        for (int i = 0; i < integers.size(); i++) {
            ints[i] = integers.get(i);
        }
        return ints;
    }

    public String getSubTypeMultimedia() {
        return subTypeMultimedia;
    }

    public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // A null viewId is written as 0 because writeInt takes a primitive.
        dest.writeInt(viewId == null? 0 : viewId);
        dest.writeString(name);
        dest.writeString(summary);
        dest.writeString(description);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(radius);
        dest.writeInt(getType().ordinal());
        dest.writeString(link);
        dest.writeString(icon_link);
        dest.writeString(subTypeNameCode);
        dest.writeString(subTypeMultimedia);
        dest.writeString(subType);
        dest.writeStringList(images);
        dest.writeStringList(audios);
        dest.writeIntArray(intListToArray(tripProfiles_list));
        dest.writeInt(isTop  ? 1:0);
        dest.writeTypedList(additionalInfo);
        // Ratings from JSON are written instead of the cache when present.
        dest.writeTypedList(ratingsJSON != null? ratingsJSON : ratingsCache);
        dest.writeInt(requestTypeId);
        dest.writeString(requestURL);
        dest.writeInt(openInBrowser ? 1:0);
    }
}
