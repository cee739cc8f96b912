/*
 * Turns a ViewPager's page titles into a row of TextView tabs inside a horizontal scroll view, and
 * keeps that row in step with the pager. setViewPager registers one internal page-change listener
 * and calls populateFromPager. populateFromPager builds the tabs through populateTabStrip and
 * marks the page already showing. After that, pager events move the strip's indicator, change
 * which tab is selected and scroll the row so the active tab stays in view. A tap on a tab goes
 * back to the pager through setCurrentItem. The text colour, the even-distribution flag and the
 * setup listener are fields that are read each time the tabs are rebuilt.
 */
package com.zalletra.customViews.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of tab titles kept in step with a ViewPager: the titles come from the
 * adapter's page titles, a tap selects the page, and the indicator under the selected title follows
 * the pager's scroll.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Called when a page becomes selected, with the title view of its tab. */
    public interface OnPageSelected {
        void onPageSelected(int position, TextView titleView);
    }

    /** Lets the caller adjust each tab (e.g. its title and icon) after it is made. */
    public interface AdditionalSetupListener {
        void setup(View tabView, TextView tabTitleView, int position);
    }

    /**
     * These dp sizes are turned into pixels with the display density, so a density of 2 makes
     * titleOffset 48 px.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
    private static final int ELEVATION_DIPS = 4;

    private final int titleOffset;
    private ViewPager viewPager;
    private final SlidingTabStrip tabStrip;
    private OnPageSelected pageSelectedListener;
    private AdditionalSetupListener additionalSetupListener;
    /**
     * Null keeps the TextView's default colour, because populateTabStrip applies the colour only
     * when one has been set.
     */
    private Integer textColor;
    /**
     * Once set, this flag is never cleared, so every later rebuild of the tabs checks the fit
     * again.
     */
    private boolean distributeEvenly;

    /**
     * It is a single instance so that setViewPager can remove from the old pager exactly the
     * listener it added.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the MATCH_PARENT strip to this view's width when the tabs are
        // narrower, and weighted distribution relies on that.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /** Colour of the tab titles, now and for tabs made later. */
    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView title = findTitleView(tabStrip.getChildAt(i));
            if (title != null) title.setTextColor(color);
        }
    }

    public void setPageSelectedListener(OnPageSelected listener) {
        pageSelectedListener = listener;
    }

    public void setAdditionalSetupListener(AdditionalSetupListener listener) {
        additionalSetupListener = listener;
    }

    /** Shows a shadow under the row when true. */
    public void setElevation(boolean elevated) {
        // The elevation is 4 dp in pixels, for example 10.5 px at a density of 2.625.
        ViewCompat.setElevation(this, elevated ? ELEVATION_DIPS * getResources().getDisplayMetrics().density : 0f);
    }

    /**
     * Makes the tabs share the width equally when they all fit side by side; otherwise they keep
     * their own widths and the row scrolls.
     */
    public void distributeEvenlyIfFits() {
        distributeEvenly = true;
        // The call is posted so that it runs after layout has given getWidth a value.
        post(this::applyDistribution);
    }

    private void applyDistribution() {
        int count = tabStrip.getChildCount();
        // With no tabs, or before layout has happened, the method returns and changes nothing.
        if (count == 0 || getWidth() == 0) return;
        int needed = 0;
        for (int i = 0; i < count; i++) {
            View child = tabStrip.getChildAt(i);
            // An UNSPECIFIED measure gives each tab its natural width whatever its current weight,
            // so an earlier distribution does not change the sum.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            needed += child.getMeasuredWidth();
        }
        // Example: tabs of 120, 150 and 130 px need 400 px. In a 360-px row they keep their widths
        // and the row scrolls. In a 480-px row each tab gets 160 px.
        if (needed > getWidth()) return;
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabStrip.getChildAt(i).getLayoutParams();
            // Width 0 with weight 1, together with weightSum = count, makes LinearLayout give each
            // tab 1/count of the strip.
            lp.width = 0;
            lp.weight = 1;
        }
        tabStrip.setWeightSum(count);
        tabStrip.requestLayout();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Follows this pager: its page titles become the tabs. */
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager stops its events from driving this row after the
        // switch.
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(pageChangeListener);
        this.viewPager = viewPager;
        // A null pager only detaches the old one; the existing tabs stay as they are.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateFromPager();
        }
    }

    private void populateFromPager() {
        PagerAdapter adapter = viewPager.getAdapter();
        List<CharSequence> titles = new ArrayList<>();
        if (adapter != null) {
            // A null adapter leaves the list empty, so the strip is cleared. Null titles are kept
            // here and shown as empty text.
            for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getPageTitle(i));
        }
        // A tap moves the pager, and the pager's events then move the indicator and the selection
        // through the listener.
        populateTabStrip(titles, position -> viewPager.setCurrentItem(position));
        int current = viewPager.getCurrentItem();
        // The indicator and the selected state are set directly for the page already showing, with
        // no scroll fraction.
        tabStrip.onViewPagerPageChanged(current, 0f);
        setSelectedTab(current);
    }

    interface TabClick {
        void onTabClick(int position);
    }

    /** Replaces the tabs by one per title; a tap on a tab calls click with its position. */
    void populateTabStrip(List<? extends CharSequence> titles, TabClick click) {
        // All old tabs are dropped first, so each call rebuilds the row from nothing, and the new
        // tabs start at WRAP_CONTENT.
        tabStrip.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tabView = createDefaultTabView(getContext());
            CharSequence title = titles.get(i);
            tabView.setText(title == null ? "" : title);
            if (textColor != null) tabView.setTextColor(textColor);
            // The lambda captures this copy, so each tab reports its own index.
            final int position = i;
            tabView.setOnClickListener(v -> click.onTabClick(position));
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The listener runs after addView, so it sees the tab already in the strip. The same
            // TextView is passed as both the tab and its title.
            if (additionalSetupListener != null) additionalSetupListener.setup(tabView, tabView, i);
        }
        // The new tabs have lost any earlier weights, so the fit is checked again after layout.
        if (distributeEvenly) post(this::applyDistribution);
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        // The padding is 16 dp on all four sides, for example 32 px at a density of 2.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private static TextView findTitleView(View tab) {
        // A tab that is not a TextView gives null. setTextColor then skips it, and
        // pageSelectedListener receives null for it.
        return tab instanceof TextView ? (TextView) tab : null;
    }

    void setSelectedTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // When position is in range, exactly one tab is selected. When it is out of range, no
            // tab is selected.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * The indicator, the selected state and the scroll all move together, but the pager's current
     * page is left unchanged.
     */
    void selectTab(int position) {
        tabStrip.onViewPagerPageChanged(position, 0f);
        setSelectedTab(position);
        scrollToTab(position, 0);
    }

    /** Scrolls so the tab at tabIndex (plus positionOffset px) is in view, with a small margin. */
    public void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // An index with no tab is ignored, for example a pager item reported before the tabs
        // exist.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) return;
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // Example: with titleOffset 48, a tab at left 300 scrolls to 252, so part of the row
            // before it stays visible. The first tab with no offset scrolls to exactly 0.
            if (tabIndex > 0 || positionOffset > 0) targetScrollX -= titleOffset;
            scrollTo(targetScrollX, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolling done before attach had no laid-out tab positions, so the current tab is
        // aligned again here.
        if (viewPager != null) scrollToTab(viewPager.getCurrentItem(), 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * This holds the last state reported by the pager. It starts at 0, which equals
         * SCROLL_STATE_IDLE.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) return;
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Example: position 1, offset 0.4 and a tab width of 200 give 80 px, so the row glides
            // from tab 1 toward tab 2.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled already moves the indicator,
            // so only an idle change makes it jump here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            setSelectedTab(position);
            // The pager can report a page with no tab when the adapter changed without the tabs
            // being rebuilt, so such positions are skipped.
            if (pageSelectedListener != null && position < tabStrip.getChildCount()) {
                pageSelectedListener.onPageSelected(position, findTitleView(tabStrip.getChildAt(position)));
            }
        }
    }
}
