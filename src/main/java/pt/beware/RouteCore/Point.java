/*
 * Stores a map point as an ORMLite row in the "pois" table and lazily turns its stored text
 * columns into objects: the multimedia Gson text into a Multimedia, the additional-info JSON into
 * a list, point_type into a PointType, and lat/lng into a location. Ratings are read from the
 * eager foreign collection and cached in ratingsCache, while the Gson-filled ratingsJSON list is
 * what the save methods write to the ratings table. update runs prepareUpdate first so the
 * multimedia column matches multimediaObj before the row is written. Equality and hashing depend
 * only on id.
 */
package pt.beware.RouteCore;

import android.location.Location;

import bolts.Task;

import com.renleren.common.extensions.StringUtils;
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
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge;
import pt.beware.common.Localization;

@DatabaseTable(tableName = Point.TABLE_NAME)
public class Point extends BaseDaoEnabled implements Multimedia.Contains, Cloneable, BaseRouteCoreGoogleMapBridge.MapItem, HasExperiences, ContentMultimedia, Requestable {

    private static final String TAG = Point.class.getSimpleName();
    /**
     * Column name for originalId, the point's id on the server as opposed to the local primary
     * key.
     */
    static final String FIELD_NAME_SERVERID = "originalId";
    static final String FIELD_NAME_ROUTE = "id_route";
    public static final String TABLE_NAME = "pois";

    @DatabaseField(id = true)
    protected Integer id;

    @DatabaseField
    protected String code_name;

    @DatabaseField
    protected String code_description;

    @DatabaseField
    protected String subTypeNameCode;

    /**
     * Both coordinates default to 0.0, which hasLocation reads as "no location".
     */
    @DatabaseField
    protected Double lat = 0.0;

    /**
     * Gson maps the JSON key "long" here because long is a reserved word in Java.
     */
    @DatabaseField
    @SerializedName("long")
    protected Double lng = 0.0;

    @DatabaseField
    protected int radius = 15;

    @DatabaseField
    protected String point_type; // used to help PointType info to DB

    @DatabaseField
    protected String link; // link to website

    @DatabaseField
    public String icon_link; // icon link

    @DatabaseField
    protected boolean isTop; // is top point

    /**
     * Gson text of multimediaObj. prepareUpdate rewrites it from a parsed multimediaObj before every
     * update, and getMultimedia parses it back lazily.
     */
    @SerializedName("_m")
    @DatabaseField
    protected String multimedia; // used to help Multimedia info to DB

    /**
     * Not a column; getLocation builds it once from lat/lng, so later changes to lat or lng do not
     * reach it.
     */
    RCLocation location = null;

    @DatabaseField(columnName = "id_route", foreign = true)
    Route route;

    @DatabaseField(columnName = FIELD_NAME_SERVERID)
    private Integer originalId;

    @DatabaseField(useGetSet = true)
    private String additionalInfoStr;

    /**
     * Filled by ORMLite from the ratings table on load; ratingsJSON below is the separate list
     * Gson fills from the "ratings" key.
     */
    @SerializedName("_ratings")
    @ForeignCollectionField(eager = true)
    private ForeignCollection<RatingPoints> ratings;

    @SerializedName("ratings")
    protected ArrayList<RatingPoints> ratingsJSON;

    /**
     * Cache of the parsed point_type, filled by getType or setPointType.
     */
    private PointType pointType;
    protected ArrayList<AdditionalInfo> additionalInfo;
    /**
     * Null until setDistanceTo has been called.
     */
    private Float lastDistance;
    private String firstGalleryStringCache;
    protected ArrayList<RatingPoints> ratingsCache;


    /**
     * The parsed multimedia, stored both as a serialized column and under the JSON key
     * "multimedia"; the string field above uses "_m" instead.
     */
    @SerializedName("multimedia")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected Multimedia multimediaObj;

    @SerializedName("tripProfiles")
    protected List<Integer> tripProfiles_list;

    @Override
    public int refresh() {
        try {
            return super.refresh();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The list is copied once from the foreign collection, or is empty if there is none, and then
     * reused; nothing in this class clears ratingsCache, so later database changes are not seen.
     */
    public ArrayList<RatingPoints> getRatings() {
        if (ratingsCache == null) {
            if (ratings == null) {
                ratingsCache = new ArrayList<>();
            } else {
                ratingsCache = new ArrayList<>(ratings);
            }
        }
        return ratingsCache;
    }

    public Task<ArrayList<RatingPoints>> getRatingsTask(Executor executor) {
        // Return cached ratings, or an empty list when there is nothing to load from
        if (ratingsCache != null) return Task.forResult(ratingsCache);
        // With no collection and no dao, refresh has nothing to load from.
        if (ratings == null && dao == null) return Task.forResult(new ArrayList<>());
        // Reloading the row also repopulates the foreign collection field.
        if (ratings == null) refresh();

        // If eager, convert to arraylist and finish
        if (ratings != null && ratings.isEager()) {
            ArrayList<RatingPoints> ratingPoints;
            if (ratings == null) {
                ratingPoints = new ArrayList<>();
            } else {
                ratingPoints = new ArrayList<>(ratings);
            }
            ratingsCache = ratingPoints;
            return Task.forResult(ratingPoints);
        }

        // Schedule background task, convert to arraylist and finish
        return Task.call(() -> {
            if (CodeUtils.isMainThread()) throw new RuntimeException("Wrong thread!");
            return ratingsCache = new ArrayList<>(ratings);
        }, executor);
    }

    /**
     * ratingsJSON must be non-null. Each rating is linked to this point and written with
     * createOrUpdate under a derived id.
     */
    void savePointRatings() {
        RuntimeExceptionDao<RatingPoints, Integer> dao = DatabaseHelper.getRatingsDao();
        Log.d("RATINGS ", "Ratings for " + code_name + " are " + ratingsJSON);
        Log.d("POINT", "Save rating Point id " + getId());
        for (RatingPoints r : ratingsJSON) {
            if (!ratingsJSON.isEmpty()) {
                Log.d("RATINGS ", "Saving "+getClass().getSimpleName()+" ratings " + ratingsJSON.size());
                // The row id is this point's id plus the rating type id: point 100 with rating
                // type 3 gives rid 103.
                r.setId(getId() + r.getRatingTypeId());
                r.setPoint(this);
                dao.createOrUpdate(r);
            }
        }
    }

    /**
     * Same as savePointRatings, but it links the rating through the routePoint column, so this
     * object must be a RoutePoint at runtime or the cast throws ClassCastException.
     */
    void saveRoutePointRatings() {
        RuntimeExceptionDao<RatingPoints, Integer> dao = DatabaseHelper.getRatingsDao();
        for (RatingPoints r : ratingsJSON) {
            if (!ratingsJSON.isEmpty()) {
                Log.d("RATINGS", "Saving "+getClass().getSimpleName()+" ratings " + ratingsJSON.size());
                r.setRoutePoint((RoutePoint) this);
                r.setId(getId() + r.getRatingTypeId());
                dao.createOrUpdate(r);
            }
        }
    }

    /**
     * Inserts every item with dao.create, running afterDeserialization first on items that
     * implement JSONDeserializable. An empty list only logs. getDeclaredField throws
     * NoSuchFieldException when the first item's class does not declare ratingTypeId.
     */
    protected static <T> void store(final RuntimeExceptionDao<T, Integer> dao, ArrayList<T> ratings) throws NoSuchFieldException {
        for (T r : ratings) Log.d("Ratings", r.toString());
        Log.d("Ratings", "Store "+ratings.size()+" ratings");
        Field idField = null; // cache the field reference
        for (T r : ratings) {
            if (idField == null) idField = r.getClass().getDeclaredField("ratingTypeId");
            if (r instanceof JSONDeserializable) {
                ((JSONDeserializable) r).afterDeserialization();
            }
            dao.create(r);
        }
    }

    /**
     * A foreign route loaded from the database carries only its id, so when route_points is
     * missing the field is replaced by the core's route with that id and kept for later calls.
     */
    public Route getRoute() {
        if (route == null) return null;
        if (route.route_points == null) {
            route = RouteCore.getCore().getRoute(route.getId());
        }
        return route;
    }

    public enum PointType {
        Stop, Audio, pos, POI, fake, OTHER, nearby, event, _slave, user
    }


    /**
     * May parse the multimedia text, through getFirstGalleryUrl, when the description is blank.
     */
    public boolean hasContents() {
        return StringUtils.isNotBlank(getDescription()) || StringUtils.isNotBlank(getFirstGalleryUrl());
    }

    public String getLink() {
        return link;
    }

    public void setDistanceTo(Location location) {
        this.lastDistance = getLocation().distanceTo(location);
    }

    public Float getLastDistance() {
        return lastDistance;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * Prefixes relative icon paths: "icons/a.png" becomes baseUrl + "icons/a.png", while values
     * starting with "http", including "https", are left unchanged.
     */
    void fixIconLink(String baseUrl) {
        if (icon_link != null && !icon_link.startsWith("http"))
            icon_link = baseUrl + icon_link;
    }

    @Override
    public boolean hasLocation() {
        // Only the exact pair 0,0 counts as missing, so a real point at 0,0 also reports no
        // location.
        return lat != 0 || lng != 0;
    }

    @Override
    public int getId() {
        // Unboxes id, so it throws NullPointerException while id is null.
        return id;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public RCLocation getLocation() {
        if (location == null) location = new RCLocation(lat, lng);
        return location;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    @Override
    public Multimedia getMultimedia() {
        // Parses the stored multimedia text on the first call and keeps the resulting object.
        if (multimediaObj == null) {
            multimediaObj = Multimedia.createMultimediaObject(multimedia);
        }
        return multimediaObj;
    }

    @Override
    public Task<Multimedia> getMultimediaTask() {
        return getMultimediaTask(Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Returns at once if the object is already parsed; otherwise the Gson parse runs on the given
     * executor.
     */
    private Task<Multimedia> getMultimediaTask(Executor executor) {
        if (multimediaObj != null) return Task.forResult(multimediaObj);
        return Task.call(this::getMultimedia, executor);
    }

    @Override
    public String getFirstGalleryUrl() {
        // Return cached value
        if (firstGalleryStringCache == null) {
            firstGalleryStringCache = getMultimedia().getFirstGalleryUrl();
        }
        return firstGalleryStringCache;
    }

    public Task<String> getFirstGalleryUrlTask(Executor executor) {
        // Return cached value
        if (firstGalleryStringCache != null) {
            return Task.forResult(firstGalleryStringCache);
        }
        // The lambda's value is the assignment, so the task yields the URL and fills the cache at
        // the same time.
        return getMultimediaTask(executor).onSuccess(task -> firstGalleryStringCache = task.getResult().getFirstGalleryUrl());
    }

    public String getSubTypeMultimedia() {
        return icon_link;
    }

    public PointType getType() {
        if (pointType == null) {
            try {
                // A null point_type throws NullPointerException and an unknown name throws
                // IllegalArgumentException; both are logged and mapped to OTHER, which is then
                // cached.
                pointType = PointType.valueOf(point_type);
            } catch (IllegalArgumentException | NullPointerException e) {
                Log.w(TAG, "" + e.getMessage(), e);
                pointType = PointType.OTHER;
            }
        }
        return pointType;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Integer getOriginalId() {
        return originalId;
    }

    public int getAnyId() {
        // Prefers the server id and falls back to the local id.
        return originalId == null ? id : originalId;
    }

    @Override
    public String getName() {
        // User-created points keep their literal text, while all other types treat code_name as a
        // key for Localization.t.
        return (getType() == PointType.user) ? code_name : Localization.t(code_name);
    }

    public String getNameEn() {
        return Localization.tfEN(code_name);
    }

    @Override
    public String getDescription() {
        return (getType() == PointType.user) ? code_description : Localization.t(code_description);
    }

    public String getSubTypeNameCode() {
        return subTypeNameCode;
    }

    public String getSubTypeNameEN() {
        return (subTypeNameCode != null && !subTypeNameCode.isEmpty()) ? Localization.tfEN(subTypeNameCode) : "";
    }

    public void performAfterJSONSerialization() {
        prepareUpdate();
    }

    protected void setPointType(PointType pointType) {
        // Keeps the column and the cached enum in step. Passing null stores the string "null",
        // which after a reload getType turns into OTHER.
        point_type = String.valueOf(pointType);
        this.pointType = pointType;
    }

    @Override
    public String toString() {
        return "{P " + id + " " + getName() + " (" + point_type + ")}";
    }

    /**
     * Because of useGetSet, ORMLite reads the column through this getter. Without a stored string,
     * the list is serialized, and an empty or null list gives a null column.
     */
    public String getAdditionalInfoStr() {
        if (additionalInfoStr != null) {
            return additionalInfoStr;
        } else {
            if (additionalInfo == null || additionalInfo.isEmpty()) return null;
            return new Gson().toJson(additionalInfo);
        }
    }

    public void setAdditionalInfoStr(String additionalInfoStr) {
        this.additionalInfoStr = additionalInfoStr;
    }

    public List<AdditionalInfo> getAdditionalInfo() {
        // Parses the stored JSON only once; when neither the list nor the string is set, an empty
        // list is returned.
        if (additionalInfo == null && StringUtils.isNotBlank(additionalInfoStr)) {
            additionalInfo = new Gson().fromJson(additionalInfoStr, new TypeToken<ArrayList<AdditionalInfo>>() {
            }.getType());
        }
        return additionalInfo == null ? Collections.emptyList() : additionalInfo;
    }

    @Override
    public int update() throws SQLException {
        // Syncs the multimedia column with multimediaObj before the row is written.
        prepareUpdate();
        return super.update();
    }

    public void prepareUpdate() {
        if (multimediaObj != null) multimedia = new Gson().toJson(multimediaObj);
        // The first gallery URL is computed and cached only when the core has a base multimedia
        // URL.
        if (StringUtils.isNotBlank(RouteCore.getCore().getAnyBaseMultimediaUrl())) {
            getFirstGalleryUrl();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares only id, so any two Point objects, subclasses included, with equal ids are
        // equal.
        return (o instanceof Point) && id.equals(((Point) o).id);

    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @DatabaseField
    public int requestTypeId;
    @DatabaseField
    protected String requestURL;
    @DatabaseField
    public boolean openInBrowser = false;

    @Override
    public boolean isRequestable() {
        return Utils.isRequestable(this);
    }

    @Override
    public String getRequestURL() {
        // Blank URLs are returned as null.
        return StringUtils.stripToNull(requestURL);
    }

    @Override
    public boolean getOpenInBrowser() {
        return openInBrowser;
    }

    @Override
    public int getRequestTypeId() {
        return requestTypeId;
    }

    @Override
    public Integer getRequestContentId() {
        // Uses the server id when there is one, otherwise the local id.
        if (originalId != null) return originalId;
        return id;
    }

    @Override
    public Double getItemLatitude() {
        return lat;
    }

    @Override
    public Double getItemLongitude() {
        return lng;
    }

    @Override
    public String getTitle() {
        return getName();
    }
}
