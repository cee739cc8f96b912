/*
 * Shows one place from a collection as a cell: title with a type icon, distance, optional
 * description, top badge, rating, booking button and a gallery image, and opens the place's detail
 * screen when tapped. Child views are looked up once after inflation. setup binds a point,
 * refreshing the distance on every call but redoing the rest only when the point changes. Image
 * and ratings arrive through background tasks on CollectionPlacesAdapter.EXECUTOR and are applied
 * on the UI thread. In the layout editor the shadow, theme color and rating helper are replaced or
 * skipped.
 */
package com.zalletra.places;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.UIL;
import com.zalletra.MySightPOI;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.app.Router;
import com.zalletra.guest.GuestHelper;
import com.zalletra.requests.BookingUiHelper;
import com.zalletra.ui.ShadeHelpers;
import com.zalletra.util.RatingHelper;
import com.zalletra.util.Utils;

import pt.beware.RouteCore.Point;

public class CollectionPlaceView<T extends Point> extends RelativeLayout implements View.OnClickListener {
    public static final int LAYOUT = R.layout.collection_place_cell;
    TextView distanceView;
    BookIcon bookableView;
    ImageView imageView;
    T point;
    TextView titleView;
    TextView textView;
    View shadowView;
    View selectorView;
    View top;
    private RatingHelper ratingHelper;

    public CollectionPlaceView(Context context) {
        super(context);
    }

    public CollectionPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionPlaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CollectionPlaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init needs the child views, which findViewById can only reach once inflation has
        // finished.
        init();
    }

    public void init() {
        textView = (TextView) findViewById(R.id.text);
        imageView = (ImageView) findViewById(R.id.image);
        shadowView = findViewById(R.id.shadow);
        titleView = (TextView) findViewById(R.id.title);
        distanceView = (TextView) findViewById(R.id.distance_view);
        bookableView = (BookIcon) findViewById(R.id.bookable);
        selectorView = findViewById(R.id.selectorView);
        top = findViewById(R.id.top);

        shadowView.setBackground(isInEditMode() ? null : ShadeHelpers.getTopBottomShadow());

        int color = isInEditMode() ? Color.RED : BaseApp.theme().colorOverImage();
        distanceView.setTextColor(color);
        titleView.setTextColor(color);

        if (!isInEditMode()) {
            // ratingHelper stays null in the layout editor.
            ratingHelper = new RatingHelper(this);
        }

        ViewExtensions.setFont(titleView, R.font.opensanssemibold);

        selectorView.setOnClickListener(this);
    }

    public void setup(T point) {
        // Compared before this.point is replaced; on the first call this.point is null, so the
        // point counts as new.
        boolean isSamePoint = point.equals(this.point);

        // Distance is refreshed even when the same point is bound again; everything below the
        // early return is skipped for it.
        distanceView.setText(BasePoiAdapter.distanceToText(point.getLastDistance()));

        if (isSamePoint) return;

        this.point = point;

        setIcon(point);
        if (textView != null) {
            // Each line break together with any whitespace around it becomes one space, e.g. "Old
            // town \n  walk" becomes "Old town walk"; the null check covers layouts without a text
            // view.
            BaseApp.theme().setupBody(textView, point.getDescription().replaceAll("\\s*\n\\s*", " "));
        }
        titleView.setText(point.getName());

        setRatings(point);
        top.setVisibility(point.isTop() ? View.VISIBLE : View.GONE);

        BookingUiHelper.initBookingButton(bookableView, point);

        point.getFirstGalleryUrlTask(CollectionPlacesAdapter.EXECUTOR).onSuccess(t -> {
            String url = t.getResult();
            // The cell may have been rebound to another point while the URL was loading, and the
            // result is then dropped so the new point does not get its image. A null URL clears
            // the previous image.
            if (!point.equals(this.point)) return null;
            if (url != null) {
                UIL.displayImage(url, imageView);
            } else {
                imageView.setImageDrawable(null);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);

        // Runs once after the next layout so selectorView takes the cell's measured height and
        // covers it for clicks.
        CodeUtils.runOnceOnLayoutChange(this, v -> {
            selectorView.getLayoutParams().height = v.getMeasuredHeight();
            selectorView.requestLayout();
            return null;
        });
    }

    public void setRatings(T point) {
        // With place ratings hidden the helper gets null; otherwise ratings load in the background
        // and are handed over on the UI thread, with no check that the point is still bound.
        if (!GuestHelper.get().showPlaceRatings()) {
            ratingHelper.setRatings(null);
        } else {
            point.getRatingsTask(CollectionPlacesAdapter.EXECUTOR).onSuccess(t -> {
                ratingHelper.setRatings(t.getResult());
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    public void setIcon(T point) {
        Utils.displayLeftCompoundDrawable(MySightPOI.iconForPoint(point), ScalarExtensions.dp(20), ScalarExtensions.dp(15), titleView, -1);
    }

    @Override
    public void onClick(View v) {
        // Taps before the first setup do nothing.
        if (point != null) Router.getPlaceDetailIntentBuilder(getContext()).routePoint(point).start();
    }
}
