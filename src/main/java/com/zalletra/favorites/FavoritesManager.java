package com.zalletra.favorites;

import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pt.beware.RouteCore.Metadata;
import pt.beware.RouteCore.Point;

/**
 * Keeps and manages a list of favorites, backed by Metadata.
 */
public final class FavoritesManager {

    private static final String TAG = FavoritesManager.class.getSimpleName();
    private static final String FAVORITES_METADATA_KEY = "favorites";
    /**
     * Cache of favorite ids; null means not yet read from Metadata.
     */
    private static ArrayList<Integer> favorites;

    private FavoritesManager() {
        // We don't want this to be instantiated.
    }

    /**
     * Get the favorites saved in Metadata.
     */
    private static ArrayList<Integer> getFavoritesFromMetadata() {
        // A missing entry makes Gson return null, which ends up as an empty list.
        String json = (String) Metadata.getMetadata().get(FAVORITES_METADATA_KEY);
        ArrayList<Integer> result;
        try {
            result = new Gson().<ArrayList<Integer>>fromJson(json, new TypeToken<ArrayList<Integer>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // Malformed JSON is logged and treated as no favorites rather than thrown.
            Log.w(TAG, e.getMessage() + "");
            result = null;
        }
        return result == null ? new ArrayList<Integer>() : CFListUtils.removeNullElements(result);
    }

    /**
     * Returns a list of the favorite IDs.
     */
    private static ArrayList<Integer> getFavorites() {
        if (favorites == null) {
            favorites = getFavoritesFromMetadata();
        }
        return favorites;
    }

    /**
     * Remove all favorites.
     */
    public static void clear() {
        // Dropping the cache makes the next read reload from the cleared entry, giving an empty
        // list.
        favorites = null;
        Metadata.getMetadata().put(FAVORITES_METADATA_KEY, null);
    }

    /**
     * Save the list of favorite IDs to Metadata.
     */
    private static void save(ArrayList<Integer> favorites) {
        String json = new Gson().toJson(favorites);
        Metadata.getMetadata().put(FAVORITES_METADATA_KEY, json);
    }

    /**
     * Store a point as a favorite.
     */
    private static void setFavorite(Integer id, boolean favorite) {
        ArrayList<Integer> favorites = getFavorites();
        if (favorite) {
            // Adding keeps ids unique, and Metadata is written only when the list actually
            // changes.
            if (!favorites.contains(id)) {
                favorites.add(id);
                save(favorites);
            }
        } else {
            // id is an Integer, so remove(Object) runs and removes by value; an int here would
            // remove by index.
            if (favorites.remove(id)) {
                save(favorites);
            }
        }
    }

    public static void setFavorite(Point point, boolean favorite) {
        // A point with no original id fails here instead of storing a null.
        setFavorite(Objects.requireNonNull(point.getOriginalId()), favorite);
    }

    /**
     * @return {@code true} if the point is added as a favorite, {@code false} if not.
     */
    public static boolean isFavorite(Point point) {
        return getFavorites().contains(point.getOriginalId());
    }

    /**
     * Selects only the favorite points from a list.
     */
    public static List<Point> selectFavorites(List<Point> points) {
        // Each point is checked with a linear contains on this list.
        final ArrayList<Integer> favoriteIds = getFavorites();
        return CFListUtils.filter(points, point -> favoriteIds.contains(point.getOriginalId()));
    }

    public static boolean isEmpty() {
        return getFavorites().isEmpty();
    }

    public static boolean isNotEmpty() {
        return !getFavorites().isEmpty();
    }
}
