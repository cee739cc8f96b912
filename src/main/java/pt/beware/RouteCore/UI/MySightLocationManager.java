/*
 * Deprecated CFLocationManager subclass used through a lazily created singleton that remembers the
 * current route. It stops location updates on deactivate only when no route is set, so tracking
 * continues for an active route after map listeners detach.
 */
package pt.beware.RouteCore.UI;

import com.renleren.common.utils.CFLocationManager;
import com.renleren.common.utils.Log;
import com.google.android.gms.maps.LocationSource;

import pt.beware.RouteCore.Route;

@Deprecated
public class MySightLocationManager extends CFLocationManager {
    private static final String TAG = MySightLocationManager.class.getSimpleName();
    private static MySightLocationManager manager;
    private Route route;

    public MySightLocationManager() {
        super();
    }

    /**
     * Created on the first call and returned from then on.
     */
    public static MySightLocationManager getManager() {
        Log.d(TAG, "Get manager");

        if (manager == null) {
            manager = new MySightLocationManager();
        }
        return manager;
    }

    @Override
    public void start() {
        Log.v(TAG, "Start Location no route");
        super.start();
    }

    /**
     * Only drops the route, without calling the superclass clear, so a later deactivate can stop
     * updates.
     */
    @Override
    public void clear() {
        route = null;
    }

    @Override
    public void deactivate() {
        deactivate(null);
    }

    /**
     * The listener is removed first; the manager stops only when no route is held.
     */
    @Override
    public void deactivate(final LocationSource.OnLocationChangedListener listener) {
        super.deactivate(listener);
        if (route == null) {
            stop();
        }
    }

    public void setRoute(final Route route) {
        this.route = route;
    }

    public Route getRoute() {
        return route;
    }
}
