/*
 * RoutePoint is a stored point of a route that ORMLite keeps in "route_points", ordered along the
 * route by its order field and, when it is a stop, numbered by stopNumber. Route sorts its points
 * with compareTo, indexes the points that isStop reports by their stop number, and sets isLast on
 * the highest-numbered stop. isLast is not a column, so it holds a value only after that indexing
 * has run.
 */
package pt.beware.RouteCore;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("WeakerAccess")
@DatabaseTable(tableName = RoutePoint.TABLE_NAME)
public class RoutePoint extends Point implements Comparable<RoutePoint> {
    public static final String TABLE_NAME = "route_points";
    private static final String TAG = RoutePoint.class.getSimpleName();
    @DatabaseField private int order;
    /**
     * Stop numbers start at zero; getAdjustedStopNumber shifts them to count from one.
     */
    static final short startingStopNumber = 0;
    @DatabaseField int stopNumber;
    @DatabaseField(columnName = "parent_stop", foreign = true) RoutePoint parent_stop;
    boolean isLast;

    RoutePoint() {
    }

    public String toString(boolean detailed) {
        String s = this.toString();
        if (detailed) {
            s += "\n - Descr: " + code_description;
            s += "\n - @: " + lat + "," + lng;
            s += "\n - Multimedia: " + getMultimedia();
            s += "\n";
        }
        return s;
    }

    @Override
    public String toString() {
        return "{P " + this.id + " (" + route.getName() + ":" + order + ") " + getName() + " (" + point_type + ")}";
    }


    public boolean isStop() {
        // Case-insensitive, so "STOP" also counts; a null point_type gives false.
        return "stop".equalsIgnoreCase(point_type);
    }

    public boolean isLast() {
        return isLast;
    }

    public int getStopNumber() {
        return stopNumber;
    }

    @Override
    public RCLocation getLocation() {
        if (location == null) {
            location = new RCLocation(lat, lng, this);
        }
        return location;
    }

    @Override
    public int compareTo(RoutePoint another) {
        return Integer.compare(order, another.order);
    }

    public int getAdjustedStopNumber() {
        // Turns the zero-based number into a one-based one, for example stop 0 into 1.
        return stopNumber + 1;
    }

    void setOrder(int order) {
        this.order = order;
    }

    @Override public boolean equals(Object o) {
        // Equality uses only the id, unlike Route, which also compares the version.
        return o != null && o instanceof RoutePoint && this.id.equals(((RoutePoint) o).id);
    }
}
