/*
 * Holds a route description parsed from JSON and finishes it once parsing ends. It hands the base
 * multimedia URL to the RouteCore singleton and lets each route point and point of interest run
 * its own post-parse step. It then rewrites mapPoint from geometry text into either a JSON array
 * of coordinate chunks or a bare LINESTRING coordinate list.
 */
package pt.beware.RouteCore.Sync;

import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.Log;
import com.google.gson.Gson;

import java.util.ArrayList;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.RouteCore;
import pt.beware.RouteCore.RoutePoint;
import pt.beware.common.TranslationsJSON;

public class RouteDescriptionJSON implements JSONDeserializable {
    private static final String TAG = RouteDescriptionJSON.class.getSimpleName();

    public TranslationsJSON translations;

    public ArrayList<RoutePoint> routePoints;
    public ArrayList<Point> pois;

    public String baseMultimediaUrl;

    public String mapPoint;

    /**
     * Tenta obter o polígono que fica entre parenteses depois da string "LINESTRING"
     * */
    private String convertLineString(String ls) {
        String linestring = "";
        try {
            if (ls.startsWith("LINESTRING")) {
                int openParen = "LINESTRING(".length();

                // For "LINESTRING(1 2,3 4)" the slice from index 11 up to, but not including, the
                // last character gives "1 2,3 4". An input too short to slice throws, which is
                // caught, so an empty string is returned; any input without the prefix also gives
                // an empty string.
                linestring = ls.substring(openParen, ls.length() - 1);
            }
        } catch (Exception e) {
            Log.e(TAG, ls);
            Log.e(TAG, "Exception", e);
        }

        return linestring;
    }

    @Override public void afterDeserialization() {
        RouteCore.getCore().setBaseMultimediaUrlIfNull(baseMultimediaUrl);

        for (RoutePoint rp : routePoints) {
            rp.performAfterJSONSerialization();
        }

        for (Point point : pois) {
            point.performAfterJSONSerialization();
        }

        if (mapPoint.length() > 0) {
            if (mapPoint.startsWith("GEOMETRYCOLLECTION(")) {
                // Splits on runs of closing or opening parentheses, commas and uppercase words.
                // Because the text starts with such a run, the first array element is an empty
                // string.
                String[] separated = mapPoint.split("(\\)?\\(?,?[A-Z]+\\(?|\\)\\))+");
                mapPoint = new Gson().toJson(separated);
            } else {
                mapPoint = convertLineString(mapPoint);
            }
        }
    }
}
