/*
 * Lets an embedded map grow to fill the screen below the nav bar and shrink back. A tap on the map
 * overlay lifts the root view out of its parent into the activity content at the same screen
 * position, then one ValueAnimator grows its height and moves it up. Shrinking reverses that same
 * animator and, once it ends, puts the view back into the saved parent with the saved params. The
 * fullscreen flag, the animator and the saved parent and params are shared by these steps, so a
 * shrink only works after a grow has run.
 */
package com.zalletra.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.renleren.common.CFActivity;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.ActivityStateListener;
import com.renleren.common.utils.SimpleAnimatorListener;
import com.renleren.common.utils.ViewUtils;
import com.zalletra.StandardButtons;
import com.zalletra.app.NavBar;
import com.zalletra.maps.MySightMapFragment;

public class ResizableMySightMapFragment extends MySightMapFragment {

  /**
   * Set true only when the grow animation ends and false only when the shrink animation ends, so
   * it keeps its old value during either animation.
   */
  boolean isMapFullscreen = false;
  /** Used to reverse the animation */
  private ValueAnimator animator;
  /**
   * Saved before the view is moved so make_map_small can put the view back into smallParent with
   * these params.
   */
  private ViewGroup.MarginLayoutParams smallLayoutParams;
  private ViewGroup smallParent;
  private final View.OnClickListener clickToFull = v -> {
    // Taps are ignored while fullscreen or while a grow or shrink is still running.
    if (!isMapFullscreen && (animator == null || !animator.isRunning())) make_map_fullscreen();
  };
  private NavBar navbar;

  public NavBar getNavBar() {
    return navbar;
  }

  public void setNavBar(NavBar navbar) {
    this.navbar = navbar;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof CFActivity) {
      ((CFActivity) context).getActivityStateListener().addListener(new ActivityStateListener.SimpleInterface() {
        @Override
        public boolean onBackPressed() {
          // Returning false lets the activity handle back normally; when fullscreen the press is
          // consumed and the map shrinks instead.
          if (!isMapFullscreen) return false;
          make_map_small();
          return true;
        }
      });
    }
  }

  @Override
  protected void configure() {
    super.configure();
    getMap().getUiSettings().setMyLocationButtonEnabled(false);
    setOnOverlayClickListener(clickToFull);
    // The directions and mode buttons start fully transparent in the small state; the grow
    // animation fades them in with its progress.
    ViewUtils.setAlphaVisibility(0, getDirectionsButton(), modeButton);
  }

  private void make_map_fullscreen() {
    View rootView = getRootView();

    smallLayoutParams = ((ViewGroup.MarginLayoutParams) rootView.getLayoutParams());
    // Pins the saved height to the current pixel height so the view comes back at the same size.
    smallLayoutParams.height = rootView.getHeight();

    smallParent = (ViewGroup) rootView.getParent();
    // The new FrameLayout params place the view at the same on-screen top, so moving it into the
    // content view causes no visible jump before the animation starts.
    int top = ViewUtils.getVerticalPositionOfViewInActivity(getActivity(), rootView);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rootView.getWidth(), rootView.getHeight());
    params.topMargin = top;
    ViewExtensions.remove(rootView);
    getActivity().addContentView(rootView, params);

    if (navbar != null) navbar.setLeftButton(new StandardButtons().getCloseButtonNoAction(), () -> {
      if (isMapFullscreen) {
        make_map_small();
      }
      return null;
    });

    ValueAnimator particular = animateToFullScreen();

    particular.addListener(new SimpleAnimatorListener() {
      @Override
      public void onAnimationEnd(Animator animation) {
        isMapFullscreen = true;
        setOnOverlayClickListener(null);
        // The listener removes itself because reversing this same animator fires onAnimationEnd
        // again, which would otherwise mark the map fullscreen after it shrinks.
        particular.removeListener(this);
        if (getPointIfSingle() == null) {
          setMode(MapMode.ALL);
        }
      }
    });
  }

  private void make_map_small() {
    // A shrink requested mid-animation is dropped; the animator field must already hold the grow
    // animator.
    if (animator != null && animator.isRunning()) return;
    setOnOverlayClickListener(clickToFull);
    if (navbar != null) navbar.setBackButton();

    if (getPointIfSingle() != null) {
      setMode(MapMode.POINT);
    } else {
      setMode(MapMode.ALL);
    }

    ValueAnimator reverseAnimator = animateToSmall();

    reverseAnimator.addListener(new SimpleAnimatorListener() {
      @Override
      public void onAnimationEnd(Animator animation) {
        View rootView = getRootView();
        ViewExtensions.remove(rootView);
        // Reparenting waits for the reverse to end, so the view shrinks while still in the
        // activity content.
        smallParent.addView(rootView, smallLayoutParams);
        isMapFullscreen = false;
        reverseAnimator.removeListener(this);
      }
    });
  }

  private ValueAnimator animateToFullScreen() {
    View view = getRootView();

    int navBarHeight = navbar != null ? navbar.getHeight() : 0;

    // Full height comes from the content view's first child; example: 1800 px with a 150 px nav
    // bar gives a 1650 px target height at top margin 150.
    int rootScreenHeight = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0).getHeight();
    int targetHeight = rootScreenHeight - navBarHeight;

    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    int currentHeight = layoutParams.height;
    int currentTopMargin = ((ViewGroup.MarginLayoutParams) layoutParams).topMargin;
    int targetTopMargin = navBarHeight;

    animator = animateView(view, currentTopMargin, targetTopMargin, currentHeight, targetHeight);
    animator.addUpdateListener(animation -> ViewUtils.setAlphaVisibility((Float) animation.getAnimatedValue(), getDirectionsButton(), modeButton));
    return animator;
  }

  private ValueAnimator animateToSmall() {
    // reverse plays the grow animator back to progress 0, so its update listeners restore the
    // start height and Y and fade the buttons back out.
    animator.reverse();
    return animator;
  }

  private static ValueAnimator animateView(final View view, final int startY, final int finalY, final int startHeight, final int finalHeight) {
    final int deltaHeight = finalHeight - startHeight;
    final int deltaY = finalY - startY;

    ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(500);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.addUpdateListener(animation -> {
      Float value = (Float) animation.getAnimatedValue();

      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      // value is the eased fraction from 0 to 1; example: start 400, final 1600 and value 0.5 give
      // 400 + 1200 × 0.5 = 1000.
      int newHeight = (int) (startHeight + (deltaHeight * value));
      layoutParams.height = newHeight;

      float newY = startY + (deltaY * value);
      view.setY(newY);
      view.requestLayout();
    });
    animator.start();
    return animator;
  }

}
