/*
 * Lets a fragment share the top header of a host activity that implements ActivityWithHeader.
 * List, grid and scroll views get top space equal to the host's header height, and their scroll
 * offsets are passed on to the host. onAttach records the host, so the add methods only take
 * effect after attach. Each add method registers this fragment as the view's scroll callback,
 * which routes scrolling through onScrollChanged and notifyParent. The list and grid variants keep
 * their spacer in paddingView so updateHeaderHeight can resize it later.
 */
package com.zalletra.entity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.Log;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView2;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.zalletra.screens.ActivityWithHeader;

public class BaseFragment extends Fragment implements ObservableScrollViewCallbacks {

    protected final String TAG = getClass().getSimpleName();
    /**
     * Null when the host does not implement ActivityWithHeader; the add methods check this through
     * parentHasHeader before using it.
     */
    private ActivityWithHeader parent;
    private View paddingView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "Attaching to " + getActivity().getClass().getSimpleName());
        if (getActivity() instanceof ActivityWithHeader) {
            parent = (ActivityWithHeader) getActivity();
        }
    }

    public boolean parentHasHeader() {
        return parent != null;
    }

    /**
     * Precondition: parentHasHeader() must be true, because parent is dereferenced directly.
     */
    public int headerHeight() {
        return parent.headerHeight();
    }

    /**
     * Only the vertical offset is passed on; firstScroll and dragging are ignored.
     */
    @Override public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        notifyParent(scrollY);
    }

    protected void notifyParent(int scrollY) {
        if (parent != null) parent.onScrollChanged(scrollY);
    }

    @Override public void onDownMotionEvent() { }

    @Override public void onUpOrCancelMotionEvent(ScrollState scrollState) { }


    public void addHeaderIfNeeded(ObservableListView listView, final ViewGroup interceptionLayout) {
        if (parentHasHeader()) {
            // interceptionLayout is handed touch events from the list, so the surrounding layout
            // can intercept them while scrolling.
            listView.setTouchInterceptionViewGroup(interceptionLayout);

            paddingView = new View(getActivity());

            // The empty header row is as tall as the host header, so the first real row starts
            // just below the header.
            int approximation = headerHeight();
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, approximation);
            paddingView.setLayoutParams(lp);

            // This is required to disable header's list selector effect
            paddingView.setClickable(true);

            listView.addHeaderView(paddingView);
            listView.setScrollViewCallbacks(this);
        }
    }

    public void addHeaderToGridIfNeeded(ObservableGridView2 gridView, final ViewGroup interceptionLayout) {
        if (parentHasHeader()) {
            gridView.setTouchInterceptionViewGroup(interceptionLayout);

            paddingView = new View(getActivity());

            int approximation = headerHeight();
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, approximation);
            paddingView.setLayoutParams(lp);

            // This is required to disable header's list selector effect
            paddingView.setClickable(true);

            gridView.addHeaderView(paddingView);
            gridView.setScrollViewCallbacks(this);
        }
    }

    /**
     * Scroll views get top padding on the given view instead of a header row. This parameter
     * shadows the field, so updateHeaderHeight does not affect this spacer.
     */
    public <T extends View & Scrollable> void addHeaderIfNeeded(final T scrollView, View paddingView) {
        if (parentHasHeader()) {
            ViewExtensions.setPadTop(paddingView, headerHeight());
            scrollView.setScrollViewCallbacks(this);
        }
    }

    /**
     * Resizes the spacer from the most recent list or grid call; for example,
     * updateHeaderHeight(120) sets its layout height to 120.
     */
    public void updateHeaderHeight(int height) {
        ViewExtensions.setLpHeight(paddingView, height);
    }

}
