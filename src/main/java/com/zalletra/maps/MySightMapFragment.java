/*
 * Hosts a Google map in a fragment, creating the map view only when Google Play services are
 * available and wrapping the ready map in a RouteCoreGoogleMapBridge configured from the caller's
 * RCMapOptions. Options can arrive before the map exists, so configureWhenIsShow defers
 * configure() until the fragment is shown, resumed or the map callback fires. A mode button cycles
 * MapMode values that make the camera follow the user, stay manual, or focus on one point or all
 * points, and touching the map drops back to manual. A directions button appears only when the
 * options describe exactly one point, and afterInit lets callers wait for the map to be
 * configured.
 */
package com.zalletra.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.renleren.common.extensions.ImageViewExtensionsKt;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.GooglePlay;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.uris.OpenDirections;
import com.renleren.common.widgets.CFMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.zalletra.R;
import com.zalletra.UtilsKt;
import com.zalletra.app.BaseApp;

import java.util.List;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge;
import pt.beware.common.Localization;

public class MySightMapFragment extends Fragment {

    private final static String TAG = MySightMapFragment.class.getSimpleName();
    public BaseRouteCoreGoogleMapBridge.RCMapOptions mapOptions;
    private CFMapView mapView;
    private ViewGroup viewGroup;
    private boolean servicesAvailable;
    private View overlayView;

    private boolean configureWhenIsShow;
    private GoogleMap map;
    private BaseRouteCoreGoogleMapBridge mapBridge;
    protected MapMode currentMode = MapMode.MANUAL;
    protected ImageButton modeButton;
    private Button directionsButton;
    /**
     * Resolved from the getMapAsync callback after configure(); trySetResult is used so a second
     * resolution does not throw.
     */
    TaskCompletionSource<Void> afterInit = new TaskCompletionSource<>();

    /**
     * A non-null listener lazily adds a full-size (-1 is MATCH_PARENT) empty view on top of
     * everything, which then receives the clicks; null removes it again. Needs viewGroup, so call
     * this only after onCreateView.
     */
    public void setOnOverlayClickListener(View.OnClickListener onOverlayClickListener) {
        if (onOverlayClickListener != null) {
            if (overlayView == null) {
                overlayView = new View(getActivity());
                viewGroup.addView(overlayView, -1, -1);
                overlayView.bringToFront();
            }
            overlayView.setOnClickListener(onOverlayClickListener);
        } else {
            ViewExtensions.remove(overlayView);
            overlayView = null;
        }
    }

    public View getModeButton() {
        return modeButton;
    }

    public Task<Void> afterInit() {
        return afterInit.getTask();
    }

    public BaseRouteCoreGoogleMapBridge getMapBridge() {
        return mapBridge;
    }

    /**
     * Does nothing until the map has arrived; each call builds a fresh bridge and applies the
     * current options. The initial state focuses on the single point (POINT) or on everything
     * (ALL), animated unless skipInitialAnimation is set.
     */
    protected void configure() {
        if (map == null) return;
        map.setIndoorEnabled(false);
        mapBridge = new RouteCoreGoogleMapBridge(mapView, map);
        if (mapOptions != null) {
            mapBridge.setOptions(mapOptions);
        }
        if (map != null && map.getUiSettings() != null) {
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            // Only reached when UI settings exist, so modeButton may stay null otherwise and
            // setModeOnButton would then have no button.
            setupModeButton();
        }
        mapBridge.setInitialState(() -> {
            boolean animate = true;
            if (mapOptions != null && mapOptions.skipInitialAnimation) {
                animate = false;
            }
            setMode(isSinglePoint() ? MapMode.POINT : MapMode.ALL, animate);
        });
    }

    public CFMapView getMapView() {
        return mapView;
    }

    public View getRootView() {
        return viewGroup;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // When the view is created again, the existing view group is detached from its old parent
        // and returned, keeping the map view, map and bridge built the first time.
        if (viewGroup != null) return ViewExtensions.remove(viewGroup);

        viewGroup = (ViewGroup) inflater.inflate(R.layout.layout_map_fragment, container, false);

        // Runs before the Play services check, so the directions button can show even when no map
        // view is created.
        setupDirectionsButton(getPointIfSingle());

        servicesAvailable = GooglePlay.isAvailable(getActivity());

        if (!servicesAvailable) {
            GooglePlay.displayGooglePlayInstallerDialog(getActivity());
            return viewGroup;
        } else {
            // The map arrives asynchronously; until then setRCMapOptions will set this flag again
            // because mapBridge is still null.
            configureWhenIsShow = false;

            mapView = createAndAttachMapView(viewGroup);
            mapView.onCreate(savedInstanceState);

            mapView.getMapAsync(googleMap -> {
                map = googleMap;
                configure();
                // configure() has just applied mapOptions, so any deferred configure is no longer
                // needed.
                configureWhenIsShow = false;
                if (mapBridge != null) mapBridge.waitingToFocusOnAll = false;
                afterInit.trySetResult(null);
            });

            return viewGroup;
        }
    }

    /**
     * Requires map to be set, as it reads its UI settings; the custom button replaces the built-in
     * my-location button.
     */
    protected void setupModeButton() {
        modeButton = (ImageButton) viewGroup.findViewById(R.id.mode_button);
        UtilsKt.setElevation(modeButton, true);
        ImageViewExtensionsKt.tint(modeButton, Color.DKGRAY);
        modeButton.setVisibility(View.VISIBLE);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        modeButton.setOnClickListener((view) -> {
            setMode(currentMode.next(isSinglePoint()));
        });
    }

    public void setMode(MapMode mode) {
        setMode(mode, true);
    }

    /**
     * Without a bridge only the icon and currentMode change. POINT with no single point leaves the
     * camera alone but still records the mode; ALL focuses on the point plus the user when there
     * is one point, otherwise on all points.
     */
    public void setMode(MapMode mode, boolean animate) {
        Log.d("MAPS", "Set map mode");
        if (mapBridge != null) {
            switch (mode) {
                case USER:
                    mapBridge.setFollowingUser(true);
                    break;
                case MANUAL:
                    mapBridge.setFollowingUser(false);
                    break;
                case POINT:
                    BaseRouteCoreGoogleMapBridge.MapItem point = getPointIfSingle();
                    if (point != null) {
                        mapBridge.setFollowingUser(false);
                        mapBridge.focusOnPoint(point, animate);
                    }
                    break;
                case ALL:
                    mapBridge.setFollowingUser(false);
                    point = getPointIfSingle();
                    if (point != null) {
                        mapBridge.focusOnPointAndUser(point, animate);
                    } else {
                        mapBridge.showAllPoints(animate);
                    }
                    break;
            }

        }
        setModeOnButton(mode);
        currentMode = mode;
    }

    /**
     * Requires setupModeButton to have run. In ALL with a single point the icon shows the next
     * step, since the next press goes back to POINT.
     */
    private void setModeOnButton(MapMode mode) {
        @DrawableRes int icon;
        switch (mode) {
            case USER:
                icon = R.drawable.map_user;
                break;
            case MANUAL:
                icon = R.drawable.map_manual;
                break;
            case POINT:
                icon = R.drawable.aug_reality;
                break;
            case ALL:
                icon = getPointIfSingle() != null ? R.drawable.map_next : R.drawable.map_all;
                break;
            default:
                throw new RuntimeException("Unknown MapMode");
        }
        modeButton.setImageResource(icon);
    }

    public Button setupDirectionsButton() {
        return setupDirectionsButton(getPointIfSingle());
    }

    public void hideDirectionsButton() {
        if (directionsButton != null) directionsButton.setVisibility(View.GONE);
    }

    public Button getDirectionsButton() {
        return directionsButton;
    }

    /**
     * May still return null, because setup does nothing when the options do not describe exactly
     * one point.
     */
    public Button getOrSetupDirectionsButton() {
        if (directionsButton == null) {
            setupDirectionsButton();
        }
        return directionsButton;
    }

    /**
     * Returns null without touching the button when there is no single point. The button is looked
     * up and styled once; text, visibility and click handler are refreshed on every call so a new
     * point replaces the old one.
     */
    protected Button setupDirectionsButton(BaseRouteCoreGoogleMapBridge.MapItem point) {
        if (point == null) return null;

        if (directionsButton == null) {
            directionsButton = viewGroup.findViewById(R.id.directions);
            BaseApp.theme().setColorsOnButtonOverWhite(directionsButton);
            UtilsKt.setElevation(directionsButton, true);
        }

        directionsButton.setText(Localization.tf("Label_wdaa_get_directions"));
        directionsButton.setVisibility(View.VISIBLE);
        // The optional directions listener runs before the external directions request for the
        // point's name and coordinates.
        directionsButton.setOnClickListener((view) -> {
            if (mapOptions != null && mapOptions.onDirectionsListener != null) {
                mapOptions.onDirectionsListener.run();
            }
            OpenDirections.open(getActivity(), point.getName(), point.getItemLatitude(), point.getItemLongitude());
        });
        return directionsButton;
    }

    public boolean isSinglePoint() {
        return getPointIfSingle() != null;
    }

    /**
     * A single point is either mapOptions.point with an empty list, or a one-item list whose item
     * matches point when point is set. For example point P with points [P] gives P, point P with
     * [Q] gives null, and [A, B] gives null.
     */
    protected BaseRouteCoreGoogleMapBridge.MapItem getPointIfSingle() {
        if (mapOptions != null) {
            Point point = mapOptions.point;
            List<? extends BaseRouteCoreGoogleMapBridge.MapItem> points = mapOptions.points;
            if (point != null && CFListUtils.isEmpty(points)) {
                return point;
            } else if (points != null && points.size() == 1) {
                if (point == null || point.equals(points.get(0))) {
                    return (BaseRouteCoreGoogleMapBridge.MapItem) points.get(0);
                }
            }
        }
        return null;
    }

    @NonNull
    private CFMapView createAndAttachMapView(ViewGroup viewGroup) {
        // Any touch while in USER, POINT or ALL switches to MANUAL so the camera stops following.
        // The map view goes in at index 0 so the buttons from the layout stay above it.
        CFMapView mapView = new CFMapView(getActivity(), new GoogleMapOptions());
        mapView.setOnMapTouchListener((e) -> {
            if (currentMode != MapMode.MANUAL) {
                setMode(MapMode.MANUAL);
            }
        });
        viewGroup.addView(mapView, 0);
        MapsInitializer.initialize(getActivity());
        return mapView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapBridge != null) mapBridge.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapBridge != null) mapBridge.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mapView exists only when services were available, so both pause and destroy are guarded
        // by that flag.
        if (servicesAvailable) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (servicesAvailable) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapBridge != null) mapBridge.onResume();
        if (servicesAvailable && this.mapView != null) mapView.onResume();

        // Applies options that arrived before the bridge existed; configure() itself returns early
        // while map is still null.
        if (configureWhenIsShow && this.mapView != null) {
            configure();
            configureWhenIsShow = false;
        }
    }

    public enum MapMode {
        MANUAL, USER, POINT, ALL;

        /**
         * With one point the cycle is MANUAL or USER to POINT, then ALL, then back to POINT; with
         * several points it is MANUAL to ALL, then USER, then ALL again.
         */
        public MapMode next(boolean single) {
            switch (this) {
                case USER:
                case MANUAL:
                    return single ? POINT : ALL;
                case POINT:
                    return ALL;
                case ALL:
                    return single ? POINT : USER;
                default:
                    throw new RuntimeException("Not all cases implemented on the switch.");
            }
        }
    }

    /**
     * Null options are ignored. Without a bridge the options are stored and configure() is
     * deferred; otherwise they go straight to the bridge.
     */
    public void setRCMapOptions(BaseRouteCoreGoogleMapBridge.RCMapOptions options) {
        if (options == null) {
            Log.w(TAG, "options == null");
            return;
        }
        mapOptions = options;
        if (mapBridge == null) {
            configureWhenIsShow = true;
        } else {
            mapBridge.setOptions(options);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A deferred configure runs whatever the visibility value; otherwise, when becoming
        // visible, options marked dirty are applied again.
        if (configureWhenIsShow) {
            configure();
            configureWhenIsShow = false;
        } else if (isVisibleToUser && mapOptions != null) {
            if (mapOptions.isDirty()) setRCMapOptions(mapOptions);
        }
    }

    public GoogleMap getMap() {
        return map;
    }

    public Task<GoogleMap> getMapTask() {
        // Returns a completed task once the map is known; otherwise it registers another
        // getMapAsync callback, which needs mapView to exist.
        if (map!=null) return Task.forResult(map);
        TaskCompletionSource<GoogleMap> completionSource = new TaskCompletionSource<>();
        mapView.getMapAsync(completionSource::setResult);
        return completionSource.getTask();
    }

    public ViewGroup getViewToDisallowInterceptTouchEvent() {
        return mapView.getViewToDisallowInterceptTouchEvent();
    }

    public void setViewToDisallowInterceptTouchEvent(ViewGroup viewToDisallowInterceptTouchEvent) {
        mapView.setViewToDisallowInterceptTouchEvent(viewToDisallowInterceptTouchEvent);
    }
}
