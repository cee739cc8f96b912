package com.renleren.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Base of the map bridges: drives the camera of a GoogleMap shown in a layout. Subclasses add
 * the markers and include their positions in {@link #latLngBoundsBuilder}; the camera can then
 * show all of them, one location, or follow the user (alone or with a point).
 */
public abstract class MapHelper {

    private static final String TAG = MapHelper.class.getSimpleName();

    /** Where a marker bitmap touches its coordinate. */
    public enum AnchorPlacement {
        CENTER(0.5f, 0.5f), CENTER_BOTTOM(0.5f, 1f), CENTER_TOP(0.5f, 0f), LEFT_BOTTOM(0f, 1f), RIGHT_BOTTOM(1f, 1f);

        public final float u;
        public final float v;

        AnchorPlacement(float u, float v) {
            this.u = u;
            this.v = v;
        }
    }

    /** A marker bitmap with its anchor. */
    public static class AnchoredBitmap {
        public final Bitmap bitmap;
        public final AnchorPlacement placement;

        public AnchoredBitmap(Bitmap bitmap, AnchorPlacement placement) {
            this.bitmap = bitmap;
            this.placement = placement;
        }

        /** Gives the options this icon and anchor; returns them. */
        public MarkerOptions set(MarkerOptions options) {
            return options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(placement.u, placement.v);
        }
    }

    public static LatLng LL(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    protected final View mapLayout;
    @Nullable protected GoogleMap gMap;

    /** Zoom used when showing one location. */
    protected int userZoom = 18;
    /** Whether the first camera move is animated. */
    protected boolean animateInitialCamera = true;
    /** True until the initial camera was set. */
    protected boolean firstTimeInitialState = true;
    /** True while showing all points waits for the map to be laid out. */
    public boolean waitingToFocusOnAll = false;

    protected LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
    @Nullable protected LatLngBounds latLngBounds;
    @Nullable protected CameraUpdate cameraUpdateWithAllPoints;

    @Nullable private Runnable initialStateAction;
    @Nullable private Location myLocation;
    private boolean followingUser = false;
    @Nullable private LatLng followedPoint;

    public MapHelper(View mapLayout, @Nullable GoogleMap gMap) {
        this.mapLayout = mapLayout;
        this.gMap = gMap;
    }

    public Context getContext() {
        return mapLayout.getContext();
    }

    public Resources getResources() {
        return mapLayout.getResources();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    /** What to do instead of showing all points when the content is first placed. */
    public void setInitialState(@Nullable Runnable action) {
        initialStateAction = action;
    }

    /** Called once the content is placed: sets the first camera. */
    protected void initialState() {
        if (!firstTimeInitialState) return;
        firstTimeInitialState = false;
        if (initialStateAction != null) initialStateAction.run();
        else showAllPoints(animateInitialCamera);
    }

    /** Removes every marker, line and circle. */
    protected void clearMarkers() {
        if (gMap != null) gMap.clear();
        latLngBoundsBuilder = new LatLngBounds.Builder();
        latLngBounds = null;
        cameraUpdateWithAllPoints = null;
    }

    /** Moves the camera to show every included position (waits for the map's layout). */
    public void showAllPoints(final boolean animate) {
        if (gMap == null) return;
        if (mapLayout.getWidth() == 0 || mapLayout.getHeight() == 0) {
            waitingToFocusOnAll = true;
            CodeUtils.runOnceOnLayoutChange(mapLayout, v -> {
                if (waitingToFocusOnAll) {
                    waitingToFocusOnAll = false;
                    showAllPoints(animate);
                }
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        waitingToFocusOnAll = false;
        CameraUpdate update = getCameraUpdateWithAllPoints();
        if (update != null) move(update, animate);
    }

    @Nullable
    private CameraUpdate getCameraUpdateWithAllPoints() {
        if (cameraUpdateWithAllPoints != null) return cameraUpdateWithAllPoints;
        if (latLngBounds == null) {
            try {
                latLngBounds = latLngBoundsBuilder.build();
            } catch (IllegalStateException e) {
                Log.d(TAG, "No positions to show");
                return null;
            }
        }
        if (latLngBounds.northeast.equals(latLngBounds.southwest)) {
            cameraUpdateWithAllPoints = CameraUpdateFactory.newLatLngZoom(latLngBounds.getCenter(), userZoom);
        } else {
            int padding = Math.round(40 * getResources().getDisplayMetrics().density);
            cameraUpdateWithAllPoints = CameraUpdateFactory.newLatLngBounds(latLngBounds, padding);
        }
        return cameraUpdateWithAllPoints;
    }

    /** Moves the camera to [latLng] at the user zoom. */
    public void zoomOnLocation(LatLng latLng, boolean animate) {
        move(CameraUpdateFactory.newLatLngZoom(latLng, userZoom), animate);
    }

    /** While on, the camera follows the user's location. */
    public void setFollowingUser(boolean following) {
        followingUser = following;
        if (following) {
            followedPoint = null;
            if (myLocation != null) zoomOnLocation(LL(myLocation), true);
        }
    }

    /** While [point] is set, the camera keeps it and the user in view; null stops this. */
    public void setFollowingUserAndPoint(@Nullable LatLng point) {
        setFollowingUserAndPoint(point, true);
    }

    public void setFollowingUserAndPoint(@Nullable LatLng point, boolean animate) {
        followedPoint = point;
        if (point != null) {
            followingUser = false;
            showUserAndPoint(animate);
        }
    }

    /** A new location of the user: the camera follows it when following is on. */
    public void updateMyLocation(Location location) {
        myLocation = location;
        if (followingUser) zoomOnLocation(LL(location), true);
        else if (followedPoint != null) showUserAndPoint(true);
    }

    private void showUserAndPoint(boolean animate) {
        if (followedPoint == null) return;
        if (myLocation == null) {
            zoomOnLocation(followedPoint, animate);
            return;
        }
        LatLngBounds bounds = new LatLngBounds.Builder().include(followedPoint).include(LL(myLocation)).build();
        int padding = Math.round(60 * getResources().getDisplayMetrics().density);
        move(CameraUpdateFactory.newLatLngBounds(bounds, padding), animate);
    }

    private void move(CameraUpdate update, boolean animate) {
        if (gMap == null) return;
        try {
            if (animate) gMap.animateCamera(update);
            else gMap.moveCamera(update);
        } catch (IllegalStateException e) {
            Log.w(TAG, "Camera update before the map's layout", e);
        }
    }
}
