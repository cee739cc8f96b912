/*
 * Event received from screens data: JSON fills its own fields, afterDeserialization copies them
 * into the inherited Event fields, and the object can travel in a Parcel. writeToParcel and the
 * Parcel constructor must list the same sixteen values in the same order, as each read consumes
 * the next value written.
 */
package com.zalletra.screens.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renleren.common.utils.JSONDeserializable;

import pt.beware.RouteCore.Event;
import pt.beware.RouteCore.Multimedia;

public class EventsScreens extends Event implements Parcelable, JSONDeserializable {

    private String name;
    private String description;
    private String contentCategoryIcon;
    private String startTime;
    private String endTime;

    @Override public String getName() {
        return name;
    }

    @Override public String getDescription() {
        return description;
    }

    public String getContentCategoryIcon() {
        return contentCategoryIcon;
    }

    @Override public String getNameEn()
    {
        return name;
    }

    @Override public void afterDeserialization() {
        // The parent's post-processing runs first, then the copies are assigned, so they take
        // precedence over any value the parent set for these fields.
        super.afterDeserialization();

        code_name = name;
        code_description = description;
        icon_link = contentCategoryIcon;
        StartTime = startTime;
        EndTime = endTime;
    }

    /**
     * Declared for Event: createFromParcel builds an EventsScreens, while newArray returns a plain
     * Event array.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new EventsScreens(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    protected EventsScreens(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        link = in.readString();
        multimedia = in.readString();
        multimediaObj = (Multimedia) in.readSerializable();
        startDate = in.readString();
        endDate = in.readString();
        StartTime = in.readString();
        EndTime = in.readString();
        icon_link = in.readString();
        // icon_link is parceled in place of contentCategoryIcon, so both are restored from the
        // same value.
        contentCategoryIcon = icon_link;
        requestTypeId = in.readInt();
        requestURL = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        openInBrowser = in.readInt() == 1;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(link);
        dest.writeString(multimedia);
        dest.writeSerializable(multimediaObj);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(StartTime);
        dest.writeString(EndTime);
        dest.writeString(icon_link);
        dest.writeInt(requestTypeId);
        dest.writeString(requestURL);
        dest.writeInt(openInBrowser ? 1:0);
    }
}
