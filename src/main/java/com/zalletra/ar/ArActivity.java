/*
 * Full-screen host for an ArFragment in one of two modes, chosen by the boolean "entity" extra:
 * the current entity's location, or a single Point read from the intent. It styles a translucent
 * nav bar and adds the fragment with itself as delegate in MANUAL mode, so the fragment calls
 * setupAr from its own onCreate. In point mode the Point loads in the background, and setupAr runs
 * again on the UI thread once it arrives, because point is still null at the fragment's first
 * call.
 */
package com.zalletra.ar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import bolts.Task;

import com.renleren.common.CFActivity;
import com.renleren.common.extensions.ImageViewExtensionsKt;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.TaskUtils;
import com.zalletra.R;
import com.zalletra.app.BaseApp;
import com.zalletra.app.NavBar;
import com.zalletra.common.ImageCache;
import com.zalletra.content.Content;
import com.zalletra.content.PlaceIntentBuilder;
import com.zalletra.services.Entity;
import com.zalletra.services.EntityRepository;

import java.util.List;

import pt.beware.RouteCore.Point;

/**
 * Takes a Point intent and shows the ArFragment with it.
 * Configures a NavBar with a specific style.
 */
public class ArActivity extends CFActivity implements ArFragment.ARDataSourceDelegate {

    private Point point;
    private boolean displayEntity;
    private NavBar navBar;

    /**
     * Reads the content on a background thread; the task faults with "Invalid content!" unless the
     * intent holds point content.
     */
    public static Task<Point> fetchPointFromIntent(final Intent intent) {
        return Task.callInBackground(() -> {
                Content content = PlaceIntentBuilder.getContentFromIntent(intent);
                if (content instanceof Content.PointContent) {
                    return (Point) ((Content.PointContent) content).getOriginal();
                } else {
                    throw new RuntimeException("Invalid content!");
                }
            });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navbar_fragment);

        navBar = findViewById(com.zalletra.R.id.navbar);
        navBar.noButtons();
        navBar.setBackgroundColor(Color.argb(150, 0, 0, 0));
        navBar.setSpaceOnRight();
        navBar.setBackButton();
        navBar.setBackButtonDrawable(ImageCache.getInstance().getIcon(ImageCache.Icon.CLOSE));
        ImageViewExtensionsKt.tint(navBar.getBackButton(), BaseApp.theme().colorOverImage());

        // Setup the AR fragment
        ArFragment fragment = new ArFragment();
        // commit() is asynchronous, so the fragment's onCreate runs after setDelegate below and
        // finds the delegate in place.
        getSupportFragmentManager().beginTransaction().add(com.zalletra.news.R.id.container, fragment).commit();
        fragment.setDelegate(this);

        // Get the Point
        displayEntity = getIntent().getBooleanExtra("entity", false);
        // Entity mode needs no fetch; the fragment's own setupAr call places the entity.
        if (displayEntity) return;
        fetchPointFromIntent(getIntent())
            .onSuccess(t -> {
                    point = t.getResult();
                    // UI updates are skipped if the activity is closing when the fetch ends; fetch
                    // errors are only logged.
                    if (!isFinishing()) {
                        setTitle(point.getName());
                        setupAr(fragment);
                    }
                return null;
            }, Task.UI_THREAD_EXECUTOR)
            .continueWith(TaskUtils.LogErrorContinuation);
    }

    /**
     * Setting the title also sets the NavBar title.
     */
    @Override public void setTitle(CharSequence title) {
        super.setTitle(title);
        navBar.setTitle(title);
    }

    /**
     * The fragment asks for points only in SPECIFIC_POINTS mode, and this activity reports MANUAL.
     */
    @Override public List<Point> getPoints() {
        return null;
    }

    @Override
    public ArFragment.ARMode getArMode() {
        return ArFragment.ARMode.MANUAL;
    }

    /**
     * In point mode this runs twice: first from the fragment's onCreate with no point yet, then
     * after the fetch with the loaded point.
     */
    @Override public void setupAr(ArFragment fragment) {
        if (point != null) {
            fragment.setPoints(CFListUtils.list(point));
        }
        if (displayEntity) {
            ArPlace place = new ArPlace();

            Entity entity = EntityRepository.getEntity();
            String name = entity.getName();
            place.setName(name);
            setTitle(name);

            place.setLocation(entity.getLocation());
            fragment.setArLocations(CFListUtils.list(place));
        }
    }

    public static Intent getIntentForEntity(Context context) {
        Intent intent = new Intent(context, ArActivity.class);
        intent.putExtra("entity", true);
        return intent;
    }
}
