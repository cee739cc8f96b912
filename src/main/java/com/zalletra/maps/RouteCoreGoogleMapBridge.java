/*
 * Supplies the app's marker images to the RouteCore map bridge: points of interest and hotels as
 * small icons wrapped in a coloured circle anchored at their centre, and route stops as a tinted
 * pin with the stop number drawn in white, anchored at the bottom centre. setup() replaces the
 * base default colour after the base setup has run. drawNumberedMySightMarker is public and
 * static, so pin bitmaps can be drawn without a bridge.
 */
package com.zalletra.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.renleren.common.extensions.BitmapExtensionsKt;
import com.renleren.common.extensions.ContextExtensionsKt;
import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.utils.MapHelper;
import com.google.android.gms.maps.GoogleMap;
import com.zalletra.MySightPOI;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.common.IconMaker;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.RoutePoint;
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge;

public class RouteCoreGoogleMapBridge extends BaseRouteCoreGoogleMapBridge {

    private static final String TAG = RouteCoreGoogleMapBridge.class.getSimpleName();

    /**
     * Loaded once, when the class is first used, from the application context.
     */
    public static Typeface MARKER_TYPEFACE = ContextExtensionsKt.getFont(ContextExtensionsKt.getAppContext(), R.font.opensanssemibold);

    public RouteCoreGoogleMapBridge(View mapView, GoogleMap map) {
        super(mapView, map);
    }

    public RouteCoreGoogleMapBridge(View mapView, GoogleMap map, RCMapOptions options) {
        super(mapView, map, options);
    }

    @Override
    protected void setup() {
        super.setup();
        // Set after super.setup() so this value replaces whatever the base class assigned.
        defaultColor = Color.parseColor("#303030");
    }

    @Override
    protected MapHelper.AnchoredBitmap getPoiImage(MapItem item) {
        Bitmap bmpRaw = MySightPOI.iconForPOI((Point) item, ScalarExtensions.dp(15));
        // The circle uses the route's colour when a route is present and the theme colour
        // otherwise.
        Bitmap bitmap = IconMaker.wrapWithCircle(route != null ? route.getColor() : BaseApp.theme().colorOverWhite(), bmpRaw, 25);
        return new MapHelper.AnchoredBitmap(bitmap, MapHelper.AnchorPlacement.CENTER);
    }

    @Override
    protected MapHelper.AnchoredBitmap getHotelImage(MapItem item) {
        int size = ScalarExtensions.dp(15);
        // The resource is decoded and scaled to a 15dp square on every call.
        Bitmap bmpRaw = BitmapFactory.decodeResource(getResources(), R.drawable.rooms);
        bmpRaw = Bitmap.createScaledBitmap(bmpRaw, size, size, true);
        Bitmap bitmap = IconMaker.wrapWithCircle(BaseApp.theme().colorOverWhite(), bmpRaw, 25);
        return new MapHelper.AnchoredBitmap(bitmap, MapHelper.AnchorPlacement.CENTER);
    }

    @Override
    protected MapHelper.AnchoredBitmap getRoutePointImage(RoutePoint point) {
        Bitmap bitmap = drawNumberedMySightMarker(getResources(), point.getAdjustedStopNumber(), BaseApp.theme().colorOverWhite(), MARKER_TYPEFACE);
        return new MapHelper.AnchoredBitmap(bitmap, MapHelper.AnchorPlacement.CENTER_BOTTOM);
    }

    /**
     * A null number yields just the tinted pin. Numbers above 99 use a 7dp font and others 12dp;
     * on a density-2 screen, 5 is drawn at 24px and 120 at 14px.
     */
    public static Bitmap drawNumberedMySightMarker(Resources resources, Integer number, int color, Typeface typeface) {

        Bitmap bitmap = BitmapExtensionsKt.tintBitmap(resources, R.drawable.mappin, color);

        float density = resources.getDisplayMetrics().density;
        final int w = bitmap.getWidth();
        final float fontSize = (number != null) ? (number > 99 ? 7 * density : 12 * density) : 0;

        if (number != null) {
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(fontSize);
            paint.setTextAlign(Paint.Align.CENTER);
            if (typeface != null) paint.setTypeface(typeface);

            final Rect textBounds = new Rect();
            String text = number + "";
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // Text is centred horizontally and its baseline sits at 60% of the pin's height,
            // inside the pin's head.
            final float textX = w * 0.5f;
            final float textY = bitmap.getHeight() * 0.6f;
            canvas.drawText(text, textX, textY, paint);
        }

        return bitmap;
    }
}
