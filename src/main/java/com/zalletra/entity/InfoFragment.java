/*
 * Builds the info screen for the entity held by EntityRepository. The screen shows the entity's
 * description and one title, image and description block per service. When the entity has a
 * location, it adds an optional augmented-reality button and navigation rows, and a booking button
 * comes last when a pending accommodation request exists. onCreateView fills the layout, and
 * onViewCreated then hooks its scroll view into BaseFragment's header padding and scroll
 * forwarding. Inside EntityDetailActivity, the booking button is pushed down after each layout
 * toward the bottom of the enclosing ObservableListView.
 */
package com.zalletra.entity;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.Image;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.UIL;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.zalletra.PermissionHelper;
import com.zalletra.R;
import com.zalletra.app.AppObservables;
import com.zalletra.app.BaseApp;
import com.zalletra.app.EntityConfig;
import com.zalletra.app.Router;
import com.zalletra.common.keys.StatisticConstants;
import com.zalletra.content.Content;
import com.zalletra.content.ContentDetailActivity;
import com.zalletra.content.ContentDetailFragment;
import com.zalletra.content.EntityDetailActivity;
import com.zalletra.requests.BookingUiHelper;
import com.zalletra.requests.RequestFormActivity;
import com.zalletra.services.Entity;
import com.zalletra.services.EntityRepository;
import com.zalletra.services.EntityRequest;
import com.zalletra.services.Service;
import com.jwetherell.augmented_reality.activity.AugmentedReality;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import pt.beware.RouteCore.RCLocation;
import pt.beware.common.Localization;

public class InfoFragment extends BaseFragment  {

    private ObservableScrollView scrollView;
    private Button bookBtn;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        Entity entity = EntityRepository.getEntity();
        RCLocation location = entity.getLocation();
        String entityName = entity.getName();

        // attachToRoot is false, so inflate returns the layout itself for the fragment to hand
        // back.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.hotel_fragment, container, false);

        TextView content = (TextView) root.findViewById(R.id.text);
        BaseApp.theme().setupBodyWithLinks(content, entity.getDescription());
        ViewExtensions.setPadBottom(content, ScalarExtensions.dp(20));
        LinearLayout rootL = root.findViewById(R.id.root);

        if (!entity.services.isEmpty()) {
            addServiceRows(inflater, entity, rootL);
        }

        // After this log line, the current last child of rootL gets a 20dp bottom margin; when
        // services exist, that child is the last service description. Its layout params must be
        // MarginLayoutParams.
        Log.i(TAG, "Loading Entity Info for entity " + entityName);

        ((ViewGroup.MarginLayoutParams) rootL.getChildAt(rootL.getChildCount()-1).getLayoutParams()).bottomMargin = ScalarExtensions.dp(20);

        // Throws NullPointerException if the fragment is not attached.
        FragmentActivity activity = Objects.requireNonNull(getActivity());

        if (location != null) {

            boolean disableAR = false;
            // Blocks the calling thread for up to one second while waiting for the entity config.
            // A timeout or error ends as an empty Maybe, so blockingGet returns null and AR stays
            // enabled.
            EntityConfig.Status.Loaded appSetupStatus = (EntityConfig.Status.Loaded) EntityConfig.INSTANCE.getOnceLoaded().timeout(1, TimeUnit.SECONDS).toMaybe().onErrorComplete().blockingGet();
            if (appSetupStatus != null) disableAR = appSetupStatus.component4().getDisableAR();

            // The AR row needs both the config flag off and a compatible device.
            if (!disableAR && AugmentedReality.isDeviceCompatible(activity)) addRow(rootL, createARButton(getActivity(), TAG));

            // Navigation rows are offered only when the entity has a location.
            for (TextView view : ContentDetailActivity.getNavigationViews(getActivity(), location, entityName, new Content.EntityContent())) {
                addRow(rootL, view);
            }
        }

        boolean isEntityDetail = getActivity() instanceof EntityDetailActivity;

        // Null means there is no pending request and no booking button.
        EntityRequest request = RequestFormActivity.getAccommodationRequest();

        if (request != null) {

            // The label tells statistics whether the info tab sits inside EntityDetailActivity.
            String screen = isEntityDetail ? "Entity->Info" : "Info";
            StatisticConstants.RequestsMarketplace.openScreenWithRequest(screen, request);

            bookBtn = new Button(activity);
            // The helper may hide the button; only a visible one is added to the layout.
            new BookingUiHelper(activity).initBookingButtonRect(bookBtn, request, screen);

            if (bookBtn.getVisibility() == View.VISIBLE) {
                rootL.addView(bookBtn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (!isEntityDetail) return root;

                // After each layout of rootL, the button's top margin may be grown so that the
                // button ends 100dp above the bottom of the enclosing list.
                CodeUtils.runOnLayoutChange(rootL, l -> {
                    View firstAncestorOfClass = findParentListView(bookBtn);

                    int bottomBtn = (int) (bookBtn.getY() + bookBtn.getMeasuredHeight());
                    // Example at 3x density: a list height of 1500px, dp(100) = 300px and a button
                    // bottom at y 900 in rootL give extraSpace 1500 - 300 - 900 = 300, which
                    // becomes the top margin.
                    int extraSpace = firstAncestorOfClass.getMeasuredHeight() - ScalarExtensions.dp(100) - bottomBtn;
                    // When the content already fills the list, the margin is left as it was.
                    if (extraSpace > 0) {
                        ((LinearLayout.LayoutParams) bookBtn.getLayoutParams()).topMargin = extraSpace;
                    }

                    return true;
                });

            }
        }

        return root;
    }

    /**
     * Walks up the parents until it finds an ObservableListView. The view must have one as an
     * ancestor; otherwise the walk reaches a null parent and throws NullPointerException.
     */
    private static View findParentListView(View view) {
        ViewParent parent = view.getParent();
        while (!(parent instanceof ObservableListView)) parent = parent.getParent();
        return (View) parent;
    }

    /**
     * Rows fill the width and are separated by a 2dp bottom margin.
     */
    private void addRow(ViewGroup rootL, TextView row) {
        rootL.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).bottomMargin = ScalarExtensions.dp(2);
    }

    /**
     * Builds a footer-style AR button for any screen; context must be an AppCompatActivity because
     * the click handler casts it. A click requests the camera permission and opens the AR screen
     * on success. The continuation then logs any error, with a short message when the permission
     * was denied.
     */
    public static TextView createARButton(Context context, String logtag) {
        TextView arButton = ContentDetailFragment.makeFooterButton(context,
                Image.icon(R.drawable.aug_reality).tint(AppObservables.textColor()));
        arButton.setText(Localization.tf("Label_wdaa_augmented_reality"));
        arButton.setOnClickListener(v -> {
            new PermissionHelper((AppCompatActivity) context)
                    .requestPermission(Manifest.permission.CAMERA)
                    .onSuccess(task -> {
                        context.startActivity(Router.getEntityArIntent(context));
                        return null;
                    })
                    .continueWith(task -> {
                        if (task.getError() != null) {
                            if (task.getError() instanceof PermissionHelper.PermissionDenied) {
                                Log.w(logtag, "Permission Denied");
                            } else Log.w(logtag, task.getError());
                        }
                        return null;
                    });
        });
        return arButton;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll view's id comes from RouteCore's resources, not this app's R.
        scrollView = view.findViewById(pt.beware.RouteCore.R.id.scrollview);
        // The scroll view is its own padding target, so its top padding equals the header height
        // when the host has one.
        addHeaderIfNeeded(scrollView, scrollView);
        // These two calls run whether or not the host has a header, so scroll events always reach
        // onScrollChanged; without a header, notifyParent does nothing.
        scrollView.setTouchInterceptionViewGroup((ViewGroup) scrollView.getParent());
        scrollView.setScrollViewCallbacks(this);
    }

    /**
     * Inflating with rootL as root appends the layout's children directly. The layout must add
     * exactly three: title, a frame whose first child is the image, and description. Those sit at
     * indexes childCount-3, childCount-2 and childCount-1.
     */
    public static void addServiceRows(LayoutInflater inflater, Entity entity, LinearLayout rootL) {
        Resources r = inflater.getContext().getResources();
        // The activity's horizontal margin is applied to the left and right of the title, frame
        // and description of each block.
        int horizontalMargin = r.getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        for ( Service service : entity.services ) {
            inflater.inflate(R.layout.title_rounded_image_description, rootL);

            // Read after each inflate, so the three indexes always point at the block just
            // appended.
            int childCount = rootL.getChildCount();

            TextView title = (TextView) rootL.getChildAt(childCount-3);
            title.setText(service.getSummary());
            BaseApp.theme().setupTitle(title);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)title.getLayoutParams();
            params.topMargin = ScalarExtensions.dp(20);
            params.leftMargin = horizontalMargin;
            params.rightMargin = horizontalMargin;

            ViewGroup frame = (ViewGroup) rootL.getChildAt(childCount-2);
            params = (LinearLayout.LayoutParams)frame.getLayoutParams();
            params.leftMargin = horizontalMargin;
            params.rightMargin = horizontalMargin;

            ImageView image = (ImageView) frame.getChildAt(0);
            // A service without multimedia has its image removed from layout; otherwise the image
            // is shown and loaded by UIL.
            if (service.getMultimedia() == null) image.setVisibility(View.GONE);
            else {
                image.setVisibility(View.VISIBLE);
                UIL.displayImage(service.getMultimedia(), image);
            }
            TextView description = (TextView) rootL.getChildAt(childCount-1);

            params = (LinearLayout.LayoutParams) description.getLayoutParams();
            params.leftMargin = horizontalMargin;
            params.rightMargin = horizontalMargin;

            BaseApp.theme().setupBodyWithLinks(description, service.getDescription());
        }
    }

}
