/*
 * Grows an embedded map inside a scrolling list to fill the area below the nav bar, and shrinks it
 * back. makeMapFullscreen first adds bottom padding to the list so it can scroll the map away,
 * then posts the grow animation, locks scrolling and swaps the nav bar to a close button.
 * makeMapRegular runs the shrink animation and restores scrolling and the overlay tap. In an
 * EntityDetailActivity a separate overlay map is placed over the embedded one and animated
 * instead, and its camera is copied back when it shrinks; isMapFullscreen, mapHeight and the
 * overlay fields are shared by both directions.
 */
package com.zalletra.content;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.SimpleAnimatorListener;
import com.renleren.common.utils.ViewUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.zalletra.StandardButtons;
import com.zalletra.app.NavBar;
import com.zalletra.customViews.GUObservableListView;
import com.zalletra.maps.MySightMapFragment;

public class MapAnimationHelper {

  private final Fragment fragment;
  private MySightMapFragment mapFragment;
  private GUObservableListView scrollView;
  private NavBar navbar;
  private int maxScroll;
  private int mapHeight;
  /**
   * Flipped at the start of each transition, not at its end, so the close button and overlay tap
   * see the new state during animations too.
   */
  private boolean isMapFullscreen;
  private View mapRootView;
  private View overlayMapView;
  private MySightMapFragment overlayMapFragment;

  public boolean isMapFullscreen() {
    return isMapFullscreen;
  }

  public MapAnimationHelper(final Fragment fragment, MySightMapFragment mapFragment, NavBar navbar, GUObservableListView scrollView, int maxScroll) {
    this.fragment = fragment;
    this.mapFragment = mapFragment;
    this.mapRootView = mapFragment.getRootView();
    this.maxScroll = maxScroll;
    this.navbar = navbar;
    this.scrollView = scrollView;

    // The location button is disabled once the map is ready and enabled only while fullscreen.
    mapFragment.getMapTask().onSuccess(task -> {
      GoogleMap map = task.getResult();
      map.getUiSettings().setMyLocationButtonEnabled(false);
      return null;
    });

    mapFragment.setOnOverlayClickListener(view1 -> {
      if (!isMapFullscreen) {
        makeMapFullscreen();
      }
    });

    ViewUtils.setAlphaVisibility(0, mapFragment.getModeButton());
  }

  private void updatePaddingNow() {
    int scrollViewVisibleHeight = scrollView.getHeight() - scrollView.getCurrentScrollY();
    int bottomOfMapY = ViewUtils.getVerticalPositionOfViewInActivity(fragment.getActivity(), mapRootView) + mapRootView.getHeight();
    // Padding makes room to scroll maxScroll past the map; example: list height 1000, scroll 100,
    // maxScroll 400 and map bottom 600 give 900 + 400 − 600 = 700, and a negative result becomes
    // 0.
    int difference = scrollViewVisibleHeight + maxScroll - bottomOfMapY;
    ViewExtensions.setPadBottom(scrollView, Math.max(0, difference));
    Log.i("Set Scroll View Padding to " + scrollView.getPaddingBottom());
  }

  public void makeMapFullscreen() {
    isMapFullscreen = true;

    updatePaddingNow();

    // The animation is posted so it runs on a later pass of the message loop, after the padding
    // set above.
    new Handler().post(this::animateMapToFullscreen);
    scrollView.setScrollingEnabled(false);
    mapFragment.setOnOverlayClickListener(null);
    mapFragment.setupDirectionsButton();
    navbar.setLeftButton(new StandardButtons().getCloseButtonNoAction(), () -> {
      if (isMapFullscreen) {
        makeMapRegular();
      }
      return null;
    });
  }

  public void makeMapRegular() {
    isMapFullscreen = false;
    animateMapToRegular();
    navbar.setBackButton();
    scrollView.setScrollingEnabled(true);
    mapFragment.setOnOverlayClickListener(view1 -> {
      if (!isMapFullscreen) {
        makeMapFullscreen();
      }
    });
  }

  public void animateMapToFullscreen() {

    View mapToAnimateIn;
    int startY;

    FragmentActivity activity = fragment.getActivity();
    if (activity instanceof EntityDetailActivity) {
      overlayMapFragment = ((EntityDetailActivity) activity).getOverlayMapFragment();
      mapToAnimateIn = overlayMapFragment.getRootView();
      // Kept in a field so animateMapToRegular shrinks the overlay rather than the embedded map.
      overlayMapView = mapToAnimateIn;

      startY = ViewUtils.getVerticalPositionOfViewInActivity(fragment.getActivity(), mapRootView);
      // The overlay starts with the embedded map's size and screen position so it covers it
      // exactly.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mapRootView.getWidth(), mapRootView.getHeight());
      params.topMargin = startY;
      overlayMapView.setLayoutParams(params);
      overlayMapView.setVisibility(View.VISIBLE);

    } else {
      mapToAnimateIn = mapFragment.getRootView();
      startY = (int) mapToAnimateIn.getY();
    }

    int startHeight = mapRootView.getHeight();

    // mapHeight is the height animateMapToRegular returns to.
    mapHeight = mapRootView.getHeight();
    int toolbarHeight = navbar.getHeight();

    int currentScroll = scrollView.getCurrentScrollY();
    // Scrolls by the remainder up to maxScroll over 1000 ms; example: scroll 150 and maxScroll 400
    // scroll by 250. Past maxScroll no scroll is made.
    if (currentScroll <= maxScroll) {
      int scrollAmountNeededToHideMap = maxScroll - scrollView.getCurrentScrollY();
      scrollView.smoothScrollBy(scrollAmountNeededToHideMap, 1000);
    }

    Button openInMapsApplication = mapFragment.getOrSetupDirectionsButton();
    View modeButton = mapFragment.getModeButton();
    ViewUtils.setAlphaVisibility(0, openInMapsApplication, modeButton);

    mapFragment.getMap().getUiSettings().setMyLocationButtonEnabled(true);

    // finalHeight is a change added to startHeight, not a target; example: list 1600, toolbar 100
    // and start 400 give 1100, so the map ends 1500 px tall at Y 100.
    int finalHeight = scrollView.getHeight() - toolbarHeight - startHeight;
    int finalY = toolbarHeight;

    View finalMapToAnimateIn = mapToAnimateIn;
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(500);
    animator.setInterpolator(new ViscousFluidInterpolator());
    animator.addUpdateListener(animation -> {
      Float value = (Float) animation.getAnimatedValue();

      ViewGroup.LayoutParams layoutParams = finalMapToAnimateIn.getLayoutParams();
      int newHeight = (int) (startHeight + (finalHeight * value));
      layoutParams.height = newHeight;

      float newY = startY + ((finalY - startY) * value);
      finalMapToAnimateIn.setY(newY);
      finalMapToAnimateIn.requestLayout();
      ViewUtils.setAlphaVisibility(value, openInMapsApplication, modeButton);
    });
    animator.start();

    if (!mapFragment.isSinglePoint()) {
      // Switches to showing all points 250 ms after the grow starts, unless the map shows a single
      // point.
      new Handler().postDelayed(() -> mapFragment.setMode(MySightMapFragment.MapMode.ALL), 250);
    }
  }

  private void animateMapToRegular() {

    // The padding added by updatePaddingNow is animated back to 0 in step with the shrink;
    // example: 700 at progress 0.5 becomes 350.
    int finalPadding = scrollView.getPaddingBottom();

    View theMap = overlayMapView == null ? mapFragment.getRootView() : overlayMapView;
    int currentHeight = theMap.getHeight();
    int finalHeight = mapHeight;
    int heightDelta = finalHeight - currentHeight;
    // A Y set during the grow is held as translation, so animating translationY to 0 returns the
    // view to its laid-out top.
    int moveY = (int) theMap.getTranslationY();
    int finalMoveY = 0;
    int moveYDelta = finalMoveY - moveY;

    Button openInMapsApplication = mapFragment.getDirectionsButton();
    View modeButton = mapFragment.getModeButton();

    mapFragment.getMap().getUiSettings().setMyLocationButtonEnabled(false);

    ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(500);
    animator.addUpdateListener(animation -> {
      Float value = (Float) animation.getAnimatedValue();

      ViewGroup.LayoutParams layoutParams = theMap.getLayoutParams();
      int newHeight = (int) (currentHeight + (heightDelta * value));
      layoutParams.height = newHeight;

      float newY = moveY + (moveYDelta * value);
      theMap.setTranslationY(newY);
      theMap.requestLayout();
      ViewUtils.setAlphaVisibility(1 - value, openInMapsApplication, modeButton);

      int newPadding = (int) (finalPadding * (1 - value));
      ViewExtensions.setPadBottom(scrollView, newPadding);
    });
    if (overlayMapView != null) {
      animator.addListener(new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // The embedded map takes the overlay's camera so the view does not jump when the overlay
          // is hidden.
          CameraPosition position = overlayMapFragment.getMap().getCameraPosition();
          mapFragment.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(position));
          mapFragment.setMode(MySightMapFragment.MapMode.POINT, true);
          overlayMapFragment.setMode(MySightMapFragment.MapMode.POINT, false);
          // INVISIBLE hides the overlay but keeps it in layout for the next grow.
          overlayMapView.setVisibility(View.INVISIBLE);
        }
      });
    } else {
      animator.addListener(new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
          if (mapFragment.isSinglePoint()) {
            mapFragment.setMode(MySightMapFragment.MapMode.POINT);
          } else {
            mapFragment.setMode(MySightMapFragment.MapMode.ALL);
          }
        }
      });
    }
    animator.start();
  }

  /**
   * Easing curve that starts flat, speeds up, then settles toward 1; getInterpolation maps 0 to 0
   * and 1 to 1.
   */
  private static class ViscousFluidInterpolator implements Interpolator {
    /** Controls the viscous fluid effect (how much of it). */
    private static final float VISCOUS_FLUID_SCALE = 8.0f;

    /**
     * Scales the curve so input 1 maps to 1; it must stay declared before VISCOUS_FLUID_OFFSET,
     * which reads it during construction.
     */
    private final float VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
    // makes getInterpolation(1.0) return 1.0
    private final float VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0f);

    private float viscousFluid(float x) {
      x *= VISCOUS_FLUID_SCALE;
      if (x < 1.0f) {
        // Below scaled 1 the curve starts flat, since x − (1 − e^−x) grows like x²/2 for small x.
        x -= (1.0f - (float) Math.exp(-x));
      } else {
        final float start = 0.36787945f;
        // Start at the right point
        x = 1.0f - (float) Math.exp(1.0f - x);
        // Above scaled 1 the curve rises from start toward 1 as exp(1 − x) shrinks.
        x = start + x * (1.0f - start);
      }
      return x;
    }

    @Override
    public float getInterpolation(float input) {
      final float interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
      // Input 0 gives 0 and skips the offset, so the curve still starts exactly at 0.
      if (interpolated > 0) {
        return interpolated + VISCOUS_FLUID_OFFSET;
      }
      return interpolated;
    }
  }
}
