/*
 * Draws a route, points of interest and extra markers on a GoogleMap through MapHelper. setOptions
 * copies an RCMapOptions into fields and calls setup, which clears earlier markers and cancels
 * pending loads. setup then places route stops, the route line and extra markers directly, and
 * loads POI markers on AsyncTasks that call initialState when done. Each marker is registered in a
 * marker↔item bidi map and an id→item map keyed by marker title; info-window clicks, the
 * info-window adapter and focusOnPoint read these maps. Subclasses supply the marker images, and
 * location updates come from the MySightLocationManager singleton, activated in setup and onStart
 * and deactivated in onStop.
 */
package pt.beware.RouteCore.UI;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.utils.CFLocationManager;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.DualHashBidiMap;
import com.renleren.common.utils.MapHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.R;
import pt.beware.RouteCore.RCLocation;
import pt.beware.RouteCore.Route;
import pt.beware.RouteCore.RoutePoint;
import pt.beware.RouteCore.RouteType;

public abstract class BaseRouteCoreGoogleMapBridge extends MapHelper {

    private static final String TAG = BaseRouteCoreGoogleMapBridge.class.getSimpleName();
    /**
     * Bold typeface for the name shown in the custom info-window contents.
     */
    private static Typeface MARKER_INFO_TYPEFACE = Typeface.DEFAULT_BOLD;

    // User position
    private boolean myLocation = true;
    /**
     * Set in setup from the current route's map options, so radius circles follow the route being
     * shown.
     */
    private boolean showPointRadius = false;
    /**
     * Created once and reused, so onStop deactivates the same listener instance that setup and
     * onStart activated.
     */
    @SuppressWarnings("FieldCanBeLocal") private LocationSource.OnLocationChangedListener onLocationChangedListener;

    protected int defaultColor = Color.BLACK;

    // Map mode
    private EnumSet<Route.MapOptions> mapOptions;

    private MapContentType mapMode;

    protected Route route;
    private RoutePoint point;
    /**
     * POI loads started by placePOISOnMapAsync; the next setup cancels unfinished ones and clears
     * the list.
     */
    private final List<AsyncTask<Void, Pair<MarkerOptions, MapItem>, Void>> mAsyncTasks = new ArrayList<>();

    private int margin;

    // POIs
    @Nullable private Collection<? extends MapItem> points;
    @Nullable private Collection<MarkerOptions> markersToDraw;
    /**
     * Marker↔item pairs; focusOnPoint uses the reverse lookup to find the marker for an item.
     */
    private DualHashBidiMap<Marker, MapItem> markers = new DualHashBidiMap<>();
    /**
     * Keyed by marker title, so listeners that only receive a Marker can recover its item.
     */
    private HashMap<String, MapItem> markerItemsById = new HashMap<>();

    private RCMapOptions options;

    public BaseRouteCoreGoogleMapBridge(final View mapLayout, GoogleMap gMap) {
        super(mapLayout, gMap);
    }

    public BaseRouteCoreGoogleMapBridge(final View mapLayout, GoogleMap gMap, RCMapOptions options) {
        super(mapLayout, gMap);
        setOptions(options);
    }

    /**
     * Resets the initial-camera flags inherited from MapHelper so the next initialState frames the
     * new content. Clearing the dirty flag marks these options as applied.
     */
    public void setOptions(RCMapOptions options) {
        this.options = options;
        this.myLocation = options.isEnableMyLocation();
        this.mapMode = options.mode;
        this.route = options.route;
        this.point = options.point;
        this.points = options.points;
        this.markersToDraw = options.markers;
        this.userZoom = options.userZoom;

        options.setDirty(false);

        this.animateInitialCamera = !options.skipInitialAnimation;
        this.firstTimeInitialState = true;
        setup();
    }

    protected void setup() {
        // With nothing to show, returns before clearing, so markers and tasks from the previous
        // setup stay in place.
        if (route == null && point == null && points == null && markersToDraw == null) {
            Log.i(TAG, "Nothing to display on Map.");
            return;
        }
        clearMarkers();
        markers = new DualHashBidiMap<>();
        markerItemsById.clear();

        // Stops previous marker loads so their remaining points are not published into this setup.
        for (AsyncTask<Void, Pair<MarkerOptions, MapItem>, Void> task : mAsyncTasks) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        mAsyncTasks.clear();

        // Without a route only DISPLAY_MAP is set, so no radius circles and no route line are
        // drawn.
        if (route != null) {
            mapOptions = route.mapOptions();
        } else {
            mapOptions = EnumSet.of(Route.MapOptions.DISPLAY_MAP);
        }

        showPointRadius = mapOptions.contains(Route.MapOptions.DISPLAY_RADIUS);

        // Bailing out here also skips location tracking and the points load, so initialState is
        // not reached from this setup.
        if (!mapOptions.contains(Route.MapOptions.DISPLAY_MAP)) {
            Log.w(TAG, "mapOptions doesn't contain DISPLAY_MAP. Bailing out...");
            return;
        }

        // A fresh builder makes the camera bounds cover only what this setup places.
        latLngBoundsBuilder = new LatLngBounds.Builder();

        // Route mode places stops at once, loads POI- and user-type points in the background, then
        // draws the line.
        if (mapMode == MapContentType.DISPLAY_ROUTE && route != null) {
            placeRoutePointsOnMap(route.getRoutePoints());
            placePOISOnMapAsync(route.getPoisOfType(EnumSet.of(Point.PointType.POI, Point.PointType.user)));
            placeRouteLineOnMap(route);
        }

        if (gMap != null) {
            if (options.listener != null) {
                gMap.setOnInfoWindowClickListener(marker -> {
                    // Markers placed here carry their markerItemsById key as title. Markers from
                    // markersToDraw fall through to markerClicked unless their title happens to
                    // match a key.
                    MapItem mapItem = markerItemsById.get(marker.getTitle());
                    if (mapItem != null) {
                        options.listener.mapItemClicked(mapItem);
                    } else {
                        options.listener.markerClicked(marker);
                    }
                });
            }

            // Returning null from getInfoWindow keeps the default frame and asks getInfoContents
            // for its inside. Markers whose title is not a markerItemsById key also get null
            // there, so they show the default contents.
            gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    MapItem mapItem = markerItemsById.get(marker.getTitle());
                    if (mapItem != null) {
                        TextView view = new TextView(getContext());

                        view.setTypeface(MARKER_INFO_TYPEFACE);
                        view.setText(mapItem.getName());
                        // Puts a 17×16 dp check icon to the right of the item name, with 4 dp of
                        // padding between them.
                        int h = ScalarExtensions.dp(16);
                        int w = ScalarExtensions.dp(17);
                        int p = ScalarExtensions.dp(4);
                        Drawable drawable = getResources().getDrawable(R.drawable.map_check);
                        if (drawable != null) drawable.setBounds(0, 0, w, h);
                        view.setCompoundDrawables(null, null, drawable, null);
                        view.setCompoundDrawablePadding(p);
                        return view;
                    } else {
                        return null;
                    }
                }
            });

            // These markers widen the camera bounds but are not registered in markers or markerItemsById,
            // so focusOnPoint cannot open their info window.
            if (markersToDraw != null) {
                for (MarkerOptions markerOptions : markersToDraw) {
                    latLngBoundsBuilder.include(markerOptions.getPosition());
                    gMap.addMarker(markerOptions);
                }
            }
        }

        // The my-location layer is turned on only when enabled in the options and location
        // permission is granted.
        if (gMap != null && myLocation && CFLocationManager.hasPermission()) {
            gMap.setMyLocationEnabled(true);
        }

        activateLocationTracking();

        // In route mode this is the second async load. Each task calls initialState when it
        // finishes.
        placePOISOnMapAsync(points);

        Log.d(TAG, "Setup completed!");
    }

    private void activateLocationTracking() {
        if (onLocationChangedListener == null) {
            onLocationChangedListener = location -> {
                if (location != null) {
                    updateMyLocation(location);
                }
            };
        }
        MySightLocationManager.getManager().activate(onLocationChangedListener);
    }

    /**
     * With no points or no map, initialState is called at once, so the camera is still set even
     * though no task runs.
     */
    private void placePOISOnMapAsync(final Collection<? extends MapItem> points) {
        if (points == null || gMap == null) {
            initialState();
            return;
        }
        if (markers == null) Log.e(TAG + ".placePOISOnMapAsync", "markers == null");
        if (gMap == null) Log.e(TAG + ".placePOISOnMapAsync", "gMap == null");
        // Loop through the points and add a marker for each one that has a location.
        mAsyncTasks.add(new AsyncTask<Void, Pair<MarkerOptions, MapItem>, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {

                for (final MapItem poi : points) {
                    // Checked before each item, so cancelling the task from the next setup stops
                    // further publishing.
                    if (isCancelled()) return null;

                    Log.d("MAP_BRIDGE", "Has location: " + poi.hasLocation());

                    // Items without a location are skipped, since makeMarkerOptions reads their
                    // coordinates.
                    if (!poi.hasLocation()) continue;

                    //noinspection unchecked
                    publishProgress(new Pair<>(makeMarkerOptions(poi), poi));
                }
                return null;
            }

            @SafeVarargs @Override protected final void onProgressUpdate(Pair<MarkerOptions, MapItem>... values) {
                try {
                    if (gMap != null) {
                        for (final Pair<MarkerOptions, MapItem> value : values) {
                            if (value.first == null) Log.w(TAG + ".placePOISOnMapAsync", "value.first == null");
                            if (value.second == null) Log.w(TAG + ".placePOISOnMapAsync", "value.second == null");

                            Marker marker = gMap.addMarker(value.first);

                            // Registers the marker in both maps and widens the bounds. Nulling the
                            // cached bounds and camera update makes MapHelper rebuild them with
                            // this point included.
                            markers.put(marker, value.second);
                            markerItemsById.put(getMarkerId(value.second), value.second);
                            latLngBoundsBuilder.include(value.first.getPosition());
                            latLngBounds = null;
                            cameraUpdateWithAllPoints = null;

                            marker.getId();
                        }
                    } else {
                        Log.e(TAG + ".placePOISOnMapAsync", "gMap == null!!!");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage(), e);
                }

            }

            // Runs only if the task was not cancelled. In route mode setup starts two loads, so
            // initialState runs once per completed load.
            @Override protected void onPostExecute(final Void param) {
                Log.d(TAG, "placePOISOnMapAsync completed!");
                initialState();
            }
        }.execute());
    }

    @Override public void onStart() {
        super.onStart();
        activateLocationTracking();
    }

    /**
     * The manager keeps running after this call while a route is set on it.
     */
    @Override public void onStop() {
        super.onStop();
        MySightLocationManager.getManager().deactivate(onLocationChangedListener);
    }

    /**
     * Each line vertex widens the camera bounds. The colour is the route colour at alpha 0xaa (170
     * of 255, about 67% opaque), and the line is 5 dp wide.
     */
    private void placeRouteLineOnMap(Route route) {
        if (gMap == null) return;
        if (mapOptions.contains(Route.MapOptions.DISPLAY_ROUTE)) {
            List<RCLocation> line = route.getLine();
            PolylineOptions options = new PolylineOptions();

            for (final RCLocation pt : line) {
                LatLng realPt = new LatLng(pt.getLatitude(), pt.getLongitude());

                options.add(realPt);
                latLngBoundsBuilder.include(realPt);
            }

            int color = ColorUtils.setAlphaComponent(route.getColor(), 0xaa);

            gMap.addPolyline(options.width(ScalarExtensions.dp(5)).color(color));
        }
    }

    private void placeRoutePointsOnMap(List<RoutePoint> points) {
        for (RoutePoint rp : points) {
            placeRoutePointOnMap(rp);
        }
    }

    /**
     * Only Stop points get a marker; a POI throws. Any other type leaves no marker.
     */
    private void placeRoutePointOnMap(RoutePoint rp) {
        if (rp == null) return;
        switch (rp.getType()) {
            case Stop:
                placeMarker(rp);
                break;
            case POI:
                throw new RuntimeException("POIs em Route Points????");
        }
    }

    private void placeMarker(Point rp) {
        placeMarker(rp, showPointRadius);
    }

    /**
     * The title is String.valueOf(id) rather than getMarkerId, and the same string keys
     * markerItemsById. CircleOptions takes its radius in metres, with a 2 px stroke in
     * defaultColor.
     */
    private void placeMarker(Point rp, boolean addCircle) {
        if (gMap == null) return;
        final LatLng latLng = new LatLng(rp.getLat(), rp.getLng());

        latLngBoundsBuilder.include(latLng);
        latLngBounds = null;
        cameraUpdateWithAllPoints = null;

        Log.d(TAG, "Place marker");

        MapHelper.AnchoredBitmap pointImage = getPointImage(rp);
        String id = String.valueOf(rp.getId());
        final Marker marker = gMap.addMarker(pointImage.set(new MarkerOptions().position(latLng).title(id)));
        markers.put(marker, rp);
        markerItemsById.put(id, rp);

        if (addCircle) {
            CircleOptions circle = new CircleOptions().center(latLng).radius(rp.getRadius()).strokeColor(defaultColor).strokeWidth(2);

            gMap.addCircle(circle);
        }
    }

    /**
     * Called from doInBackground, so it builds options only and does not touch the map.
     */
    private MarkerOptions makeMarkerOptions(MapItem poi) {
        final LatLng latLng = new LatLng(poi.getItemLatitude(), poi.getItemLongitude());

        MapHelper.AnchoredBitmap poiImage = getPointImage(poi);
        return poiImage.set(new MarkerOptions().position(latLng).title(getMarkerId(poi)));
    }

    /**
     * The result is both the marker title and the markerItemsById key, so lookups by title find the item.
     * Items with id 0 fall back to "lat,lng,title", e.g. "38.7,-9.1,Museum"; two such items with
     * the same position and title share one key.
     */
    private String getMarkerId(MapItem mapItem) {
        return mapItem.getId() != 0 ? String.valueOf(mapItem.getId()) :
                String.format("%s,%s,%s", mapItem.getItemLatitude(), mapItem.getItemLongitude(), mapItem.getTitle());
    }

    /**
     * Este método devolve a imagem correcta de acordo com os parâmetros.
     */
    private MapHelper.AnchoredBitmap getPointImage(MapItem item) {
        // The route-point image is used only outside POI mode, for a RoutePoint of a sequential
        // route. Otherwise any Point, route points included, gets the POI image, and other
        // MapItems get the hotel image. For example, a RoutePoint in a non-sequential route gets
        // the POI image.
        if (mapMode != MapContentType.DISPLAY_POIS && item instanceof RoutePoint && route != null && route.getType() == RouteType.sequential) {
            return getRoutePointImage((RoutePoint) item);
        } else {
            if (item instanceof Point) {
                return getPoiImage(item);
            } else {
                return getHotelImage(item);
            }
        }
    }

    protected abstract AnchoredBitmap getHotelImage(MapItem item);

    protected abstract AnchoredBitmap getRoutePointImage(RoutePoint item);

    protected abstract AnchoredBitmap getPoiImage(MapItem item);

    public void focusOnPoint(MapItem mapItem) {
        focusOnPoint(mapItem, true);
    }

    /**
     * opensInfoWindow is only passed to zoomOnLocation. The marker's info window is shown whenever
     * the item has a registered marker, and following the user is switched off.
     */
    public void focusOnPoint(MapItem mapItem, boolean opensInfoWindow) {
        zoomOnLocation(new LatLng(mapItem.getItemLatitude(), mapItem.getItemLongitude()), opensInfoWindow);
        Marker key = markers.getKey(mapItem);
        if (key != null) key.showInfoWindow();

        setFollowingUserAndPoint(null);
    }

    /**
     * A null item throws NullPointerException before any camera change.
     */
    public void focusOnPointAndUser(MapItem mapItem, boolean startTimer) {
        Objects.requireNonNull(mapItem);
        setFollowingUserAndPoint(new LatLng(mapItem.getItemLatitude(), mapItem.getItemLongitude()), startTimer);
    }

    /**
     * Builder for what setup shows. The display* and clickListener setters mark it dirty, while
     * setEnableMyLocation and onDirectionsListener do not. equals and hashCode use only route,
     * point, mode, points and markers, so options that differ in listener, zoom or location flag
     * compare equal.
     */
    public static class RCMapOptions {
        public Runnable onDirectionsListener;
        private Route route;
        public RoutePoint point;
        @Nullable public List<? extends MapItem> points;
        private MapContentType mode;
        private OnPointClick listener;
        private Collection<MarkerOptions> markers;
        private int userZoom = 18;
        private boolean mDirty;
        private boolean enableMyLocation = true;
        public boolean skipInitialAnimation = false;
        private List<? extends MapItem> areas;

        public RCMapOptions() {}

        /**
         * Copies every field except areas.
         */
        public RCMapOptions(RCMapOptions options) {
            this.route = options.route;
            this.point = options.point;
            this.mode = options.mode;
            this.listener = options.listener;
            this.points = options.points;
            this.markers = options.markers;
            this.userZoom = options.userZoom;
            this.mDirty = options.mDirty;
            this.enableMyLocation = options.enableMyLocation;
            this.onDirectionsListener = options.onDirectionsListener;
            skipInitialAnimation = options.skipInitialAnimation;
        }

        @SuppressWarnings("RedundantIfStatement") @Override public boolean equals(Object o) {
            if (o instanceof RCMapOptions) {
                RCMapOptions other = (RCMapOptions) o;
                if (CodeUtils.equals(other.route, route) && CodeUtils.equals(other.point, point) && CodeUtils.equals(other.mode, mode) && CodeUtils.equals(other.points, points) &&
                        CodeUtils.equals(other.markers, markers)) {
                    return true;
                }
            }
            return false;
        }

        @Override public int hashCode() {
            return CodeUtils.hash(RCMapOptions.class.getSimpleName(), route, point, mode, points, markers);
        }

        /**
         * Clears point but keeps points. Any points already set are still loaded in the background
         * by setup after the route.
         */
        public RCMapOptions displayRoute(Route route) {
            this.route = route;
            this.point = null;
            this.mode = MapContentType.DISPLAY_ROUTE;
            this.mDirty = true;
            return this;
        }

        public RCMapOptions clickListener(OnPointClick onPointClick) {
            listener = onPointClick;
            this.mDirty = true;
            return this;
        }

        /**
         * Keeps any route already set. In this mode setup does not draw it, though its map options
         * still decide radius circles and whether anything is shown.
         */
        public <T extends MapItem> RCMapOptions displayPoints(List<T> points) {
            this.points = points;
            this.mode = MapContentType.DISPLAY_POIS;
            this.mDirty = true;
            return this;
        }

        /**
         * Wraps the item in a new one-element list and uses POI mode, as displayPoints does.
         */
        public <T extends MapItem> RCMapOptions displayPoint(T point) {
            List<T> pointList = new ArrayList<>();
            pointList.add(point);
            this.points = pointList;
            this.mode = MapContentType.DISPLAY_POIS;
            this.mDirty = true;
            return this;
        }

        public RCMapOptions displayMarkers(Collection<MarkerOptions> markers) {
            this.markers = markers;
            this.mDirty = true;
            return this;
        }

        public RCMapOptions setEnableMyLocation(boolean enableMyLocation) {
            this.enableMyLocation = enableMyLocation;
            return this;
        }

        public boolean isEnableMyLocation() {
            return enableMyLocation;
        }

        public boolean isDirty() {
            return mDirty;
        }

        public void setDirty(boolean dirty) {
            this.mDirty = dirty;
        }

        public RCMapOptions onDirectionsListener(Runnable listener) {
            this.onDirectionsListener = listener;
            return this;
        }
    }

    /**
     * Empty defaults; callers override the callback they need. markerClicked receives markers with
     * no item under their title.
     */
    public static class OnPointClick {
        public void mapItemClicked(MapItem mapItem) {}

        public void markerClicked(@NonNull Marker point) {}
    }

    private enum MapContentType {
        DISPLAY_ROUTE, DISPLAY_POIS
    }

    /**
     * With the defaults an item has no location, so the POI loader skips it. Its id 0 makes
     * getMarkerId fall back to the coordinate-and-title key.
     */
    public interface MapItem {

        default String getTitle() {
            return null;
        }

        default int getId() {
            return 0;
        }

        default Double getItemLatitude() {
            return null;
        }

        default Double getItemLongitude() {
            return null;
        }

        default boolean hasLocation() {
            return false;
        }

        default String getName() {
            return null;
        }
    }
}
