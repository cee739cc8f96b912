/*
 * Route is a route record that ORMLite stores in the "routes" table and Gson fills from JSON, with
 * in-memory views built lazily from its stored columns. Raw strings (type, appSectionCode,
 * multimedia, line) are parsed on first access into cached objects (rType, appSectionCodeCache,
 * multimediaObj, linesObj and lineObj), which later calls reuse. Route points come from the
 * foreign collection, with a refresh from the database when it is not loaded. They are then
 * indexed by stop number and sorted by order. After JSON deserialization, afterDeserialization
 * turns the date strings, color map and multimedia object into persisted columns, so those columns
 * hold parsed values only once it has run.
 */
package pt.beware.RouteCore;

import android.graphics.Color;
import android.util.SparseArray;

import bolts.Task;

import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.Log;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import pt.beware.common.BaseSync;
import pt.beware.common.Localization;

@SuppressWarnings({"unused", "WeakerAccess"})
@DatabaseTable(tableName = Route.TABLE_NAME)
public class Route extends BaseSync<Route, Integer>
        implements JSONDeserializable, Comparable<Route>, Multimedia.Contains, Localization.Connection, HasExperiences,
        ContentMultimedia, Requestable {

    private static final String TAG = Route.class.getSimpleName();
    public static final String TABLE_NAME = "routes";
    // Primary key column; getStopCount filters route points by a column of this same name.
    static final String COLUMN_NAME_ID = "id_route";
    // Separates coordinate pairs in a line string; within each pair, longitude and latitude are
    // separated by one space.
    private static final String LINE_COORDINATE_LIST_SPLITTER = ",";

    @DatabaseField @Deprecated String code_schedule;
    @SerializedName("type") String hackBoostType;
    @DatabaseField private String exec_time;
    @DatabaseField(columnName = COLUMN_NAME_ID, id = true) Integer id_route;
    @DatabaseField private String code_name;
    @DatabaseField private String code_description;
    @DatabaseField private Integer originalRouteId;
    @SerializedName("_m") @DatabaseField private String multimedia;
    @DatabaseField private RouteDownloadStatus downloadStatus = RouteDownloadStatus.NOT_DOWNLOADED;
    @DatabaseField private String contentCategoryName;
    @DatabaseField private String contentCategoryIcon;
    @DatabaseField private String appSectionCode;
    // Not persisted; filled by getAppSectionCode from the appSectionCode column.
    private transient AppSectionCode appSectionCodeCache;
    @DatabaseField(dataType = DataType.SERIALIZABLE) private File firstGalleryCache;
    // The JSON key routeTypeCode holds a RouteType constant name, defaulting to "sequential";
    // getType parses it once.
    @SerializedName("routeTypeCode")
    @DatabaseField String type = RouteType.sequential.toString();
    @DatabaseField private String baseMultimediaUrl;
    @ForeignCollectionField ForeignCollection<RoutePoint> route_points;
    // Loaded eagerly with the row, unlike route_points, which is read lazily.
    @ForeignCollectionField(eager = true) private ForeignCollection<Point> pois;
    @DatabaseField private int requestTypeId;
    @DatabaseField private String requestURL;
    @DatabaseField private boolean openInBrowser;
    // DB Line
    @DatabaseField private String line;
    // One list of locations per segment parsed from line; lineObj is their concatenation.
    private ArrayList<List<RCLocation>> linesObj;
    private ArrayList<RCLocation> lineObj;
    @SerializedName("multimedia") private Multimedia multimediaObj;
    private ArrayList<RoutePoint> routePointsList;
    // Holds only points that are stops, keyed by stop number; built by indexRoutePoints.
    private SparseArray<RoutePoint> stopsByStopNumber;

    // Transient, so it is not stored; in this class only the constructor sets it.
    public transient Double distance;
    @DatabaseField private int version;
    RouteType rType;
    // Raw date strings from JSON, converted into startDate and endDate by afterDeserialization.
    private String start_date;
    private String end_date;
    // Expected to hold "red", "green" and "blue" entries; afterDeserialization packs them into
    // colorValue.
    private Map<String, Integer> color;
    // Stays white when the JSON gives no usable color.
    @DatabaseField private int colorValue = Color.WHITE;

    /**
     * Calendar startDate.
     */
    @DatabaseField public Date startDate;

    /**
     * Calendar endDate
     */
    @DatabaseField public Date endDate;
    @DatabaseField int num_order;

    /**
     * Default constructor required by ORMLite.
     */
    public Route() {
    }

    /**
     * Since this constructor does not have any restriction about the parameter NULL,
     * any input can be NULL.
     *
     * @param id_route           id route
     * @param code_name          Code of translated name
     * @param multimedia         Multimedia URLs
     * @param originalRouteId    For the database "mother-instance" of the route
     * @param code_description   Code of translated description
     * @param distanceText       Distance as text, parsed into a Double when not null
     * @param exec_time          Execution time text
     */
    public Route(final Integer id_route, final String code_name, final String multimedia,
          final Integer originalRouteId, final String code_description, final String distanceText,
          final String exec_time) {
        this.id_route = id_route;
        this.code_name = code_name;
        this.multimedia = multimedia;
        this.originalRouteId = originalRouteId;
        this.code_description = code_description;
        // Non-numeric text makes Double.valueOf throw NumberFormatException; null leaves distance
        // null.
        if (distanceText != null) {
            this.distance = Double.valueOf(distanceText);
        }
        this.exec_time = exec_time;
    }

    public AppSectionCode getAppSectionCode() {
        // Parsed once and cached; while the column is null the method returns null and tries again
        // on the next call. A name that matches no AppSectionCode constant makes valueOf throw
        // IllegalArgumentException.
        if (appSectionCodeCache == null) {
            if (appSectionCode != null) {
                appSectionCodeCache = AppSectionCode.valueOf(appSectionCode);
            }
        }
        return appSectionCodeCache;
    }

    @Override
    public String getTranslationConnection() {
        // The key includes the version; for example id 12 at version 3 gives "Route-12-3".
        return "Route-" + id_route + "-" + version;
    }

    /**
     * Ensures the local RoutePoints field is populated.
     */
    private void indexRoutePoints() {
        // The foreign collection can be null when this object was not read through a DAO query;
        // refresh reloads the row. If it is still null, routePointsList stays null and
        // getRoutePoints returns null.
        if (route_points == null) {
            this.refresh();
            if (route_points == null) {
                Log.wtf(TAG, "There are no stops?");
                return;
            }
        }

        // Copies the points so that the sort below works on this list and not on the foreign
        // collection.
        routePointsList = new ArrayList<>(route_points);

        stopsByStopNumber = new SparseArray<>();
        for (RoutePoint rp : routePointsList) {
            if (rp.isStop()) {
                // Only stops are indexed; when two stops share a number, the later one replaces
                // the earlier.
                stopsByStopNumber.put(rp.getStopNumber(), rp);
            }
        }
        if (stopsByStopNumber.size() == 0) {
            Log.wtf(TAG, "There are no stops?");
        } else {
            // SparseArray keeps keys in ascending order, so the last value is the stop with the
            // highest number; with stops 0, 1 and 2, stop 2 is flagged last.
            stopsByStopNumber.valueAt(stopsByStopNumber.size() - 1).isLast = true;
        }
        // Sorts by each point's order field; the stop index built above does not depend on this
        // order.
        Collections.sort(routePointsList);
    }

    @Override
    public int getRequestTypeId() {
        return requestTypeId;
    }

    @Override
    public String getRequestURL() {
        return requestURL;
    }

    @Override
    public boolean getOpenInBrowser() {return openInBrowser;}

    @Override
    public boolean isRequestable() {
        return Utils.isRequestable(this);
    }

    @Override
    public Integer getRequestContentId() {
        return originalRouteId;
    }

    /**
     * Returns list of Points that match the filter
     *
     * @param types All POIs in the route that match these PointType
     */
    public List<Point> getPoisOfType(EnumSet<Point.PointType> types) {
        // An empty filter set yields an empty list; getPois may refresh this row from the database
        // first.
        ArrayList<Point> poisList = new ArrayList<>();
        for (Point p : getPois()) {
            if (types.contains(p.getType())) {
                poisList.add(p);
            }
        }
        return poisList;
    }

    /**
     * Uses the indexed stops when available, otherwise counts the route points in the database.
     *
     * @return Number of stops in the route
     */
    public int getStopCount() {
        // Like the indexed branch, the database fallback counts only the stops of this route
        // (point_type "stop", in any case, as isStop reads it). An SQL failure gives 0.
        if (stopsByStopNumber == null || stopsByStopNumber.size() == 0) {
            final long countOfStops;
            try {
                final RuntimeExceptionDao<RoutePoint, Integer> rpDao = DatabaseHelper.getRoutePointDao();
                final QueryBuilder<RoutePoint, Integer> qb = rpDao.queryBuilder();
                // Makes the query a row count instead of fetching the points.
                qb.setCountOf(true);
                qb.where().eq("id_route", this.id_route).and().like("point_type", "stop");
                countOfStops = rpDao.countOf(qb.prepare());
            } catch (final SQLException e) {
                Log.e(TAG, "" + e.getMessage(), e);
                return 0;
            }

            return (int) countOfStops;
        }

        // This branch counts distinct stop numbers, since duplicates share one index entry.
        return stopsByStopNumber.size();
    }

    @Override
    public String toString() {
        return String.format("%s • #%s/%s %s %s • Pnts:%s",
                Localization.anyTranslation(code_name),
                originalRouteId, id_route,
                getType().toShortString(), appSectionCode, routePointsList != null ? routePointsList.size() : "-");
    }

    @Override
    public Integer getId() {
        return id_route;
    }

    public Integer getOriginalRouteId() {
        return originalRouteId;
    }

    void setDownloadStatus(RouteDownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public RouteType getType() {
        // Parsed once; a null type falls back to sequential, and an unknown name makes valueOf
        // throw IllegalArgumentException.
        if (rType == null) {
            if (type != null) {
                rType = RouteType.valueOf(type);
            } else {
                rType = RouteType.sequential;
            }
        }
        return rType;
    }

    public EnumSet<MapOptions> mapOptions() {
        EnumSet<MapOptions> mapOptions;
        // Sequential routes show the map, route line and stops; invisible_sequence and no_sequence
        // show only the map; any other type gets an empty set.
        switch (this.getType()) {
            case sequential:
                mapOptions = EnumSet.of(MapOptions.DISPLAY_MAP, MapOptions.DISPLAY_ROUTE, MapOptions.DISPLAY_STOPS);
                break;
            case invisible_sequence:
                mapOptions = EnumSet.of(MapOptions.DISPLAY_MAP);
                break;
            case no_sequence:
                mapOptions = EnumSet.of(MapOptions.DISPLAY_MAP);
                break;
            default:
                mapOptions = EnumSet.noneOf(MapOptions.class);
        }
        return mapOptions;
    }

    public String getContentCategoryIcon() {
        return contentCategoryIcon;
    }

    @Override
    public Multimedia getMultimedia() {
        // Built from the stored multimedia JSON on first call and cached; when Gson already filled
        // multimediaObj from the "multimedia" key, that object is returned as is.
        if (multimediaObj == null) {
            multimediaObj = Multimedia.createMultimediaObject(multimedia);
        }
        return multimediaObj;
    }

    @Override
    public Task<Multimedia> getMultimediaTask() {
        // A cached object gives an already completed task; otherwise the object is built on a
        // background thread and stored in the field by the lambda's assignment, whose value is
        // also the task result.
        if (multimediaObj != null) return Task.forResult(multimediaObj);
        return Task.callInBackground(
                () -> multimediaObj = Multimedia.createMultimediaObject(multimedia));
    }

    private void setFirstGalleryCache() {
        // Computed once; the File is stored in its column as a serialized object.
        if (firstGalleryCache == null) {
            firstGalleryCache = getMultimedia().getFirstFile("gallery");
        }
    }

    @Override
    public String getFirstGalleryUrl() {
        return getMultimedia().getFirstGalleryUrl();
    }

    public List<RoutePoint> getRoutePoints() {
        if (routePointsList == null) {
            indexRoutePoints();
        }
        return routePointsList;
    }

    private Collection<Point> getPois() {
        // Refreshes only while the collection is unset; after that the eagerly loaded collection
        // is reused.
        if (pois == null) refresh();
        return pois;
    }

    @Override
    public int refresh() {
        try {
            // The base refresh can throw checked exceptions; wrapping them lets the lazy getters
            // call refresh without a throws clause.
            return super.refresh();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    boolean isDownloaded() {
        // Both text-only and full downloads count as downloaded.
        return downloadStatus == RouteDownloadStatus.TEXT_DOWNLOADED ||
                downloadStatus == RouteDownloadStatus.ALL_DOWNLOADED;
    }

    public String calendarToString() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Uses the raw name code, not its translation, and adds the date range only when startDate
        // is set.
        return code_name + (startDate != null ?
                (" [" + df.format(startDate) + " > " + df.format(endDate) + "]") : "");
    }

    void setLine(String line) {
        this.line = line;
        // Clears both caches so the next getLines or getLine call parses the new string.
        linesObj = null;
        lineObj = null;
    }

    private ArrayList<List<RCLocation>> getLines() {
        // The result is cached even when empty, so a route without a line is logged only once
        // until setLine is called.
        if (linesObj == null) {
            linesObj = new ArrayList<>();

            // Checks
            if (line == null || line.isEmpty()) {
                Log.i(TAG, this.toString() + "It seems that there is no line. One will be made for you.");
                return linesObj;
            }

            // A leading "[" marks a JSON array of segment strings; each is converted on its own
            // and empty segments are dropped.
            if (line.startsWith("[")) {
                @SuppressWarnings("TypeMayBeWeakened") List<String> lines = new Gson().fromJson(line, new TypeToken<List<String>>() {
                }.getType());
                for (String l : lines) {
                    ArrayList<RCLocation> newLine = convertSingleLine(l);
                    if (newLine != null) linesObj.add(newLine);
                }
            } else {
                final ArrayList<RCLocation> rcLocations = convertSingleLine(line);
                if (rcLocations != null) linesObj.add(rcLocations);
            }
        }

        return linesObj;
    }

    /**
     * Joins all the line segments of the route into a single list of locations.
     *
     * @return line
     */
    public ArrayList<RCLocation> getLine() {
        // Segment boundaries are lost here; segments of 3 and 2 points give one list of 5.
        if (lineObj == null) {
            lineObj = new ArrayList<>();
            for (List<RCLocation> l : getLines()) {
                lineObj.addAll(l);
            }
        }
        return lineObj;
    }

    private ArrayList<RCLocation> convertSingleLine(String line) {
        // An empty string gives null, which the callers skip.
        if (line.isEmpty()) return null;

        ArrayList<RCLocation> newLine = new ArrayList<>();
        RCLocation prevLocation = null;

        String[] lons = line.split(LINE_COORDINATE_LIST_SPLITTER);
        // String.split drops trailing empty tokens, so a string of only commas such as ",," yields
        // no items at all.
        if (lons.length == 0) {
            Log.w(TAG, this.toString() + "Can't split the line.");
            return null;
        }

        for (int i = 0, lonsLength = lons.length; i < lonsLength; i++) {
            String[] latLng = lons[i].split(" ");
            // Each pair is longitude first; "-9.1 38.7" gives lat 38.7 and lng -9.1.
            double lat = Double.parseDouble(latLng[1]);
            double lng = Double.parseDouble(latLng[0]);
            if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                // Each location is linked to the previous valid one and carries its item index i;
                // skipped NaN pairs still advance i, so indices can have gaps.
                prevLocation = new RCLocation(lat, lng, prevLocation, i);
                newLine.add(prevLocation);
            }
        }

        return newLine;
    }

    @Override
    public int compareTo(Route another) {
        // Orders routes by ascending id.
        return this.id_route - another.id_route;
    }

    public RoutePoint getFirstStop() {
        // It returns the point with the lowest order, which need not be a stop.
        return getRoutePoints().get(0);
    }

    @Override public String getName() {
        // Without a name code the name falls back to the id, for example "R:7".
        if (code_name == null) return "R:" + id_route;
        return Localization.tf(code_name);
    }

    public String getNameEn() {
        return Localization.tfEN(code_name);
    }

    @Override public String getDescription() {
        return Localization.tf(code_description);
    }

    //region equals/hash

    @Override
    public boolean equals(Object o) {
        // Two routes are equal only when both id and version match, so two versions of one route
        // differ; hashCode uses the same two fields.
        return o instanceof Route
                && id_route.equals(((Route) o).id_route)
                && version == ((Route) o).version;
    }

    @Override
    public int hashCode() {
        return CodeUtils.hash(id_route, version);
    }

    //endregion

    @Override
    public void afterDeserialization() {
        // endDate is converted only when start_date is present; a parse error is logged and stops
        // the conversion at that point.
        if (start_date != null) {
            try {
                startDate = CalendarHelper.convertDate(start_date);
                endDate = CalendarHelper.convertDate(end_date);
            } catch (ParseException e) {
                Log.e(TAG, "Exception", e);
            }
        }
        // Rewrites the multimedia column as JSON from the deserialized Multimedia object so the
        // stored form matches it.
        multimedia = getMultimedia().toJson();
        setFirstGalleryCache();

        // Needs exactly three entries; for example red 255, green 0 and blue 0 give opaque red,
        // 0xFFFF0000.
        if (color != null && color.size() == 3) {
            colorValue = Color.rgb(color.get("red"), color.get("green"), color.get("blue"));
        }
    }

    String getBaseMultimediaUrl() {
        return baseMultimediaUrl;
    }

    void setBaseMultimediaUrl(String baseMultimediaUrl) {
        this.baseMultimediaUrl = baseMultimediaUrl;
    }

    public int getColor() {
        return colorValue;
    }

    /**
     * @return The execution time, or "-" when there is none.
     */
    public String getExecTime() {
        return exec_time == null ? "-" : exec_time;
    }

    /**
     * @return If distance is null or zero this method will also return null, otherwise the field distance.
     */
    public Double getDistance() {
        return (this.distance == null || this.distance <= 0) ? null : this.distance;
    }


    /**
     * Location of the first stop of the route
     */
    @Override
    public RCLocation getLocation() {
        // Requires at least one route point, since getFirstStop reads the first element of the
        // sorted list.
        return getFirstStop().getLocation();
    }

    // Within this class, mapOptions uses only DISPLAY_MAP, DISPLAY_ROUTE and DISPLAY_STOPS.
    public enum MapOptions {
        DISPLAY_ROUTE,
        DISPLAY_ALL_POINTS,
        DISPLAY_STOPS,
        DISPLAY_RADIUS,
        DISPLAY_ONLY_NEXT,
        DISPLAY_MAP
    }

    // Stored names must match these constants exactly, because getAppSectionCode parses them with
    // valueOf.
    public enum AppSectionCode {
        PLACES,
        COLLECTIONS,
        COLLECTIONS_PLACES, LOCAL_EXPERT
    }

}
