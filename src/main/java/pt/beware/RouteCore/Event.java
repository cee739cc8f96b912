/*
 * Represents an event as a Point stored in the events table and built from server JSON. After Gson
 * fills the JSON-only fields, afterDeserialization copies them into the Point fields, builds the
 * gallery and icon multimedia and marks the point as an event. EventsData runs this step for every
 * event in a response. The date getters combine the stored date and time strings into Calendar
 * values in the device time zone, and all parsing goes through one static SimpleDateFormat.
 */
package pt.beware.RouteCore;

import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.NetworkingUtils;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pt.beware.common.TranslationsJSON;

@DatabaseTable(tableName = "events")
public class Event extends Point implements JSONDeserializable {
    private static final String TAG = Event.class.getSimpleName();
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String HOUR_FORMAT = "HH:mm";
	/**
	 * Shared by both parsing helpers, which switch it between DATE_FORMAT and HOUR_FORMAT, so each
	 * parse must set its pattern and time zone first.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.US);

	public static Event getById(Integer pointId) {
        return DatabaseHelper.getEventsDao().queryForId(pointId);
    }

    public static class EventsData implements JSONDeserializable {
        public TranslationsJSON translations;
        public List<Event> events;

        @Override
        public void afterDeserialization() {
            // A response without an events array is accepted and leaves nothing to process.
            if (events != null) {
                for (Event event : events) {
                    event.afterDeserialization();
                }
            }
        }
    }

    private static class EventType {
        int id;
        String nameCode;
        String icon;
    }

    /**
     * Multimedia and coordinates are copied before prepareUpdate, and the point type is set last.
     * When the event type has an icon, its URL goes into icon_link and only the last URL segment
     * is stored under the "icon" multimedia key; both name codes take the event type's nameCode.
     */
    @Override
    public void afterDeserialization() {
        code_name = nameCode;
        code_description = descriptionCode;
        transformMultimedias();
        lat = latitude;
        lng = longitude;
        if (eventType != null) {
            eventNameCode = eventType.nameCode;
            subTypeNameCode = eventType.nameCode;
            if (eventType.icon != null) {
                icon_link = eventType.icon;
                getMultimedia().put("icon", CFListUtils.list(NetworkingUtils.getLastSegmentOfURL(icon_link)));
            }
        }
        Log.d(TAG, "Event experiences");

        prepareUpdate();

        setPointType(PointType.event);
    }

    @DatabaseField
    String eventNameCode;

    /**
     * These four fields have no DatabaseField; they only carry the JSON values until
     * afterDeserialization copies them into the persisted Point fields.
     */
    String nameCode;

    String descriptionCode;

	double latitude;

	double longitude;

	@DatabaseField
	protected String startDate;

	@DatabaseField
	protected String endDate;

	@DatabaseField
    protected String StartTime;

	@DatabaseField
    protected String EndTime;

	@DatabaseField
	boolean isFree;

	protected EventType eventType;

	/**
	 * Filled from the JSON "multimedias" array and moved into the gallery entry by
	 * transformMultimedias.
	 */
	@SerializedName("multimedias")
	ArrayList<String> simpleMultimedias;

    protected void transformMultimedias() {
        getMultimedia().put(Multimedia.kGALLERY, simpleMultimedias);
    }

	public Calendar getStartDate() {
        return tryToParseDates(startDate, getStartTime());
    }

	public Calendar getEndDate() {
        return tryToParseDates(endDate, getEndTime());
    }

	public Calendar getStartDateOriginal() {
		return tryToParseDatesToShow(startDate);
	}

	public Calendar getEndDateOriginal() {
		return tryToParseDatesToShow(endDate);
	}

	/**
	 * Returns the parsed day in the default time zone, or null when the string is null or not in
	 * yyyy-MM-dd form, because parse throws in both cases.
	 */
	private static Calendar tryToParseDatesToShow(String date) {
		TimeZone timeZone = TimeZone.getDefault();
		Calendar eventDate = null;

		try {
			df.applyPattern(DATE_FORMAT);
			df.setTimeZone(timeZone);
			eventDate = Calendar.getInstance(timeZone);
			eventDate.setTime(df.parse(date));
		} catch (Exception e) {
			eventDate = null;
			Log.w(TAG, e);
		}
		return eventDate;
	}

	/**
	 * Starts from today at 00:00, replaces the day with the parsed date, then applies the hour and
	 * minute from time, so a valid date with "14:30" gives that day at 14:30. A null or unparsable
	 * date keeps today, a null time keeps 00:00, and an unparsable time resets the result to today
	 * at 00:00.
	 */
	private static Calendar tryToParseDates(String date, String time) {
		TimeZone timeZone = TimeZone.getDefault();
		Calendar eventDate = Calendar.getInstance(timeZone);
		eventDate.set(Calendar.HOUR_OF_DAY, 0);
		eventDate.set(Calendar.MINUTE, 0);
		// Date
		if (date != null) {
			try {
				df.applyPattern(DATE_FORMAT);
				df.setTimeZone(timeZone);
				eventDate.setTime(df.parse(date));
				eventDate.set(Calendar.HOUR_OF_DAY, 0);
				eventDate.set(Calendar.MINUTE, 0);
			} catch (Exception e) {
				Log.w(TAG, e);
				eventDate = Calendar.getInstance(timeZone);
				eventDate.set(Calendar.HOUR_OF_DAY, 0);
				eventDate.set(Calendar.MINUTE, 0);}
		}

		// Time
		if (time != null) {
			try {
				df.applyPattern(HOUR_FORMAT);
				df.setTimeZone(timeZone);
				GregorianCalendar c2 = new GregorianCalendar();
				c2.setTime(df.parse(time));
				eventDate.set(Calendar.HOUR_OF_DAY, c2.get(Calendar.HOUR_OF_DAY));
				eventDate.set(Calendar.MINUTE, c2.get(Calendar.MINUTE));
			} catch (Exception e) { Log.w(TAG, e);
				eventDate = Calendar.getInstance(timeZone);
				eventDate.set(Calendar.HOUR_OF_DAY, 0);
				eventDate.set(Calendar.MINUTE, 0);}
		}
		return eventDate;
	}

    /**
     * Both time getters pass the raw value through stripToNull; when that returns null, the date
     * getters treat it as no time and keep 00:00.
     */
    public String getStartTime() {
        return StringUtils.stripToNull(StartTime);
    }

    public String getEndTime() {
        return StringUtils.stripToNull(EndTime);
    }

}
