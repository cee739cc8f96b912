/*
 * Holds one rating value of one rating type in the "ratings" table. Four optional foreign columns
 * link it to a point, a nearby point, an event or a route point. It is also Parcelable, but the
 * parcel form carries only rating and ratingTypeId, so the id and the owner links are lost across
 * a parcel.
 */
package pt.beware.RouteCore;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ratings")
public class RatingPoints extends BaseDaoEnabled implements Parcelable {

    @DatabaseField
    int ratingTypeId;

    @DatabaseField
    float rating;

    /**
     * Set by Point's save methods to the owner's id plus ratingTypeId.
     */
    @DatabaseField(id = true)
    int rid;

    /**
     * With foreignAutoRefresh, ORMLite loads the full owner object whenever a rating row is read.
     */
    @DatabaseField(columnName = "pointId", foreign = true, foreignAutoRefresh = true)
    Point point;

    @DatabaseField(columnName = "nearbyPointId", foreign = true, foreignAutoRefresh = true)
    NearByPoint nearByPoint;

    @DatabaseField(columnName = "eventId", foreign = true, foreignAutoRefresh = true)
    Event event;

    @DatabaseField(columnName = "routePointId", foreign = true, foreignAutoRefresh = true)
    RoutePoint routePoint;

    public int getRatingTypeId() {
        return ratingTypeId;
    }

    public float getRating() {
        return rating;
    }

    public void setId(int id) {
        this.rid = id;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public void setRoutePoint(RoutePoint rp) {
        this.routePoint = rp;
    }

    public RoutePoint getRoutePoint() {
        return routePoint;
    }

    public Point getPoint() {
        return point;
    }

    public NearByPoint getNearByPoint() {
        return nearByPoint;
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public String toString() {
        // Shows the first non-null owner, checked in the order routePoint, point, nearByPoint,
        // event.
        return getClass().getSimpleName() + "[rating=" + rating + ", type=" + ratingTypeId + ", point=" + (routePoint != null ? routePoint : point != null ? point : nearByPoint != null ? nearByPoint : event)  + "]";
    }

    /**
     * ORMLite needs a no-argument constructor to build rows.
     */
    public RatingPoints() {
    }

    protected RatingPoints(Parcel in) {
        // The fields must be read in the same order writeToParcel writes them: the float first,
        // then the int.
        rating = in.readFloat();
        ratingTypeId = in.readInt();
    }

    public static final Parcelable.Creator<RatingPoints> CREATOR = new Parcelable.Creator<RatingPoints>() {
        @Override
        public RatingPoints createFromParcel(Parcel in) {
            return new RatingPoints(in);
        }

        @Override
        public RatingPoints[] newArray(int size) {
            return new RatingPoints[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(rating);
        dest.writeInt(ratingTypeId);
    }

}
