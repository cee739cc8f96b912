/*
 * Shows a detail screen for the entity held by EntityRepository. Once the content fragment reports
 * its view, the gallery and the request grid load in parallel. After both finish, a tab strip and
 * a resizable pager are added below them as a list header. A copy of the strip is laid over the
 * list and shown or hidden by scroll position, so the tabs stay pinned under the nav bar. A
 * pending-scroll runnable and an animation flag let a tab scroll wait until the pager stops
 * animating.
 */
package com.zalletra.content

import android.Manifest
import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.SimpleAnimatorListener
import com.renleren.common.utils.ViewUtils
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.app.NavBarActivity
import com.zalletra.app.Router
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.customViews.tabs.SlidingTabLayout
import com.zalletra.customViews.tabs.SlidingTabStrip
import com.zalletra.entity.EntityIntent
import com.zalletra.entity.EntityUtils
import com.zalletra.entity.HotelItem
import com.zalletra.entity.ResizableViewPager
import com.zalletra.maps.MySightMapFragment
import com.zalletra.requests.RequestFormActivity
import com.zalletra.screens.HasLocationPermission
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.ViewType
import com.zalletra.services.Entity
import com.zalletra.services.EntityRepository
import com.zalletra.services.EntityRequest
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge
import pt.beware.common.Localization
import kotlin.math.roundToInt

class EntityDetailActivity : AppCompatActivity(), ObservableScrollViewCallbacks, NavBarActivity, HasLocationPermission {

    companion object {
        private val TAG = EntityDetailActivity::class.java.simpleName

        @JvmStatic
        fun getHotelMapOptions(entity: Entity?): BaseRouteCoreGoogleMapBridge.RCMapOptions? {
            // Falls back to the repository's entity; returns null when there is no entity or the
            // entity has no location.
            val resolvedEntity = entity ?: EntityRepository.getEntity() ?: return null
            val location = resolvedEntity.location ?: return null
            val options = BaseRouteCoreGoogleMapBridge.RCMapOptions()
            options.isEnableMyLocation = true
            options.displayPoint(HotelItem(resolvedEntity.name, location.latitude, location.longitude))
            // Each directions request is recorded as a statistics event tagged with the GMAPS app.
            options.onDirectionsListener { StatisticConstants.Accommodation.directions(resolvedEntity, StatisticConstants.AppForDirections.GMAPS) }
            return options
        }
    }

    /**
     * Created while the activity is constructed, so delayed posts run on that thread, which the
     * tab-scroll timing relies on.
     */
    val handler = Handler()
    /**
     * These lazy lookups only resolve after setContentView in onCreate has inflated the layout
     * holding the fragments.
     */
    val overlayMapFragment by lazy { supportFragmentManager.findFragmentById(R.id.overlay_map_fragment) as MySightMapFragment }

    internal val fragment by lazy { supportFragmentManager.findFragmentById(R.id.fragment) as ContentDetailFragment }
    internal val tabWrapper by lazy { LinearLayout(this) }
    internal val viewPager by lazy { ResizableViewPager(this) }

    private var entity: Entity? =null

    private var loadDisposable: Disposable? = null

    /**
     * Cached, so the permission request runs once and every later subscriber gets the same result.
     */
    override val locationPermissionOk: Single<Boolean> by lazy { RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).firstOrError().cache() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.entity_detail_fragment)
        overlayMapFragment.rootView.visibility = View.GONE

        // The body runs only once the fragment's view is ready. The entity is read here, and
        // displayMultimedias and displayRequests dereference it with !!, so they must not run
        // earlier.
        fragment.setOnView {
            this.entity = EntityRepository.getEntity()
            title = entity!!.name
            fragment.placeHeaderView.hideButton()
            val msg = "onCreate, fragment.onView"
            // Both loads run at once, and the completion step runs only after both complete. An
            // error from either one goes to the error consumer below instead.
            var completable = Completable
                    .mergeArray(displayMultimedias(), displayRequests())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        displayTabs()
                        fragment.adapter = null
                        // Select tab by index
                        viewPager.currentItem = EntityIntent.getViewIndex(intent).takeIf { it >= 0 } ?: return@doOnComplete
                        // Waits for the next layout of the header, then 200 ms more, before
                        // scrolling. Two seconds later it drops any pending retry, so a late
                        // animation end no longer triggers a scroll.
                        CodeUtils.runOnceOnLayoutChange(tabWrapper) {
                            handler.postDelayed({
                                scrollToTab()
                                handler.postDelayed({ runnableAfterViewPagerAnimation = null }, 2000)
                            }, 200)
                        }
                    }
            if (canLog) {
                completable = completable.doOnSubscribe {
                    Log.v(TAG, "$msg [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
                }
            }
            if (canLog) {
                completable = completable.doOnDispose { Log.v(TAG, "$msg [Disposed]") }
            }
            // If the fragment reports its view again, the earlier load is cancelled before a new
            // one starts.
            loadDisposable?.dispose()
            loadDisposable = completable.subscribe(Functions.EMPTY_ACTION, Consumer<Throwable> { e ->
                if (e is CompositeException) {
                    Log.w(TAG, "$msg: error: ${e.message}")
                    for (inner in e.exceptions) {
                        Log.w(TAG, "  \\--> $msg: error ${inner.message}", inner)
                    }
                } else {
                    Log.w(TAG, "$msg: error: $e", e)
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        StatisticConstants.analytics.screen(this, "ENTITY_DETAIL")
    }

    override fun onDestroy() {
        // Disposing here stops load callbacks from touching the fragment's views after the
        // activity is gone.
        loadDisposable?.dispose()
        loadDisposable = null
        super.onDestroy()
    }

    /**
     * Set by scrollToTab while the pager animates, and run by the animation-end listener set in
     * displayTabs.
     */
    var runnableAfterViewPagerAnimation: Runnable? = null
    private var viewPagerIsAnimating: Boolean = false

    internal fun scrollToTab() {
        // dy is the gap between the tab header and the bottom of the nav bar. For example, y 800
        // with a 120 px nav bar gives 680 px. A gap under 50 px counts as already in place, and
        // any pending retry is cleared.
        val dy = tabWrapper.y.toInt() - fragment.navbar.height
        if (dy < 50) {
            runnableAfterViewPagerAnimation = null
        } else if (viewPagerIsAnimating) {
            // Defers the scroll: the retry runs when the pager animation ends and recomputes dy at
            // that point.
            runnableAfterViewPagerAnimation = Runnable { this@EntityDetailActivity.scrollToTab() }
        } else {
            fragment.listView.smoothScrollBy(dy, 1000)
        }
    }

    override val navBar: NavBar get() = fragment.navbar

    /*** OVERRIDES ***/

    //region OVERRIDE
    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        fragment.title = title
    }

    override fun onBackPressed() {
        // The fragment gets the first chance to consume back presses.
        if (!fragment.handleOnBackPressed()) super.onBackPressed()
    }

    /**
     * Required by ObservableScrollViewCallbacks; only scroll changes are used.
     */
    override fun onDownMotionEvent() {}

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState) {}
    //endregion

    /*** IMAGE TABS ***/

    private fun displayMultimedias(): Completable =
            EntityUtils
                    .getEntityOrLocationMultimediasSingle(entity!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { fragment.setupGallery(it) }
                    .ignoreElement()

    /*** REQUESTS ***/

    private fun displayRequests(): Completable {
        // The lambda yields null for requests whose requestType is null.
        val contents = SmallContentAdapter.convert(3, EntityRepository.getEntity()!!.getEntityRequests()) { request ->
            request.requestType?.let { SmallContentAdapter.SmallContent(it.image, it.name, request) }
        }
        val fragmentClickListener = object : SmallGridFragment.SmallContentClickedListener<EntityRequest> {
            override fun onContentClicked(content: EntityRequest) {
                startActivity(RequestFormActivity.getIntent(this@EntityDetailActivity, content, true))
            }

            override fun onSeeAllClicked() {
                startActivity(Router.getSingleScreenIntent(this@EntityDetailActivity, AppScreen.makeScreen("Label_wdaa_requests_tab", ViewType.REQUESTS)))
            }
        }
        // The grid is built asynchronously and added as a list header on the main thread.
        return SmallGridFragment
                .makeSmallGrid(this, Localization.tf("Label_wdaa_requests_title", "Your special requests"), true, contents, fragmentClickListener)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { fragment.addHeaderView(it) }
                .ignoreElement()
    }

    /**
     * Runs after both loads complete. tabWrapper and viewPager are single lazy instances, and this
     * method attaches them as children.
     */
    internal fun displayTabs() {
        slidingTabLayout = SlidingTabLayout(this@EntityDetailActivity);
        viewPager.id = R.id.pager

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Any change in pager scroll state clears focus and hides the soft keyboard. For an
            // EditText, its parent is first made focusable in touch mode so it can take the focus
            // that clearFocus releases.
            override fun onPageScrollStateChanged(state: Int) {
                val currentFocus = currentFocus ?: return
                if (currentFocus is EditText) {
                    (currentFocus.parent as? ViewGroup)?.isFocusableInTouchMode = true
                    currentFocus.clearFocus()
                    val imm = currentFocus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                } else {
                    val imm = currentFocus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
            }

            override fun onPageSelected(position: Int) {
                // Scrolls the list so the tabs meet the nav bar, using the same dy as scrollToTab
                // but with no threshold or animation check.
                val dy = tabWrapper.y.toInt() - fragment.navbar.height
                fragment.listView.smoothScrollBy(dy, 1000)
            }
        })

        // Heights are given in dp and converted with the screen density; at density 3 the strip is
        // 150 px and the pager 1500 px.
        tabWrapper.addView(slidingTabLayout, MATCH_PARENT, ((50 * ImageUtils.density).roundToInt()));
        tabWrapper.orientation = LinearLayout.VERTICAL
        tabWrapper.addView(viewPager, MATCH_PARENT, ((500 * ImageUtils.density).roundToInt()));
        fragment.addHeaderView(tabWrapper)

        val adapter = EntityUtils.initTabs(slidingTabLayout!!, viewPager, fragment.childFragmentManager, 0)
        // With a single page, the strip is hidden.
        slidingTabLayout!!.visibility = if (adapter.count == 1) View.GONE else View.VISIBLE

        // Tracks pager animations for scrollToTab. Only a normal end runs the pending scroll; a
        // cancel just clears the flag.
        adapter.animationListener = object : SimpleAnimatorListener() {
            override fun onAnimationStart(animation: Animator) {
                viewPagerIsAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                viewPagerIsAnimating = false
                val r = runnableAfterViewPagerAnimation
                r?.run()
            }

            override fun onAnimationCancel(animation: Animator) {
                viewPagerIsAnimating = false
            }
        }

        selectedTabColor = BaseApp.theme().colorOverWhite()
        slidingTabLayout!!.setSelectedIndicatorColors(selectedTabColor)
        slidingTabLayout!!.setTextColor(AppObservables.currentTheme.mainTextColor)

        // After the first layout, the strip's top minus the nav bar height becomes the scroll
        // threshold for onScrollChanged. The pager's minimum height fills the list below the strip
        // and nav bar; for example, 2000 − 150 − 120 gives 1730 px.
        CodeUtils.runOnFirstGlobalLayout(slidingTabLayout!!) {
            val tabLayout = it as SlidingTabLayout
            val top = ViewUtils.getVerticalPositionOfViewInActivity(this@EntityDetailActivity, tabLayout)
            slidingTabLayoutTop = (top - fragment.navbar.height).toFloat()
            makeOverlayTabLayout()
            viewPager.minimumHeight = fragment.listView.getMeasuredHeight() - slidingTabLayout!!.measuredHeight - fragment.navbar.measuredHeight
        }
    }

    private var slidingTabLayout: SlidingTabLayout? =null
    private var overlaySlidingTabLayout: SlidingTabLayout? =null
    private var slidingTabLayoutTop = 0f
    private var selectedTabColor: Int = 0

    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
        if (slidingTabLayout == null) return
        // Does nothing until the overlay exists and the threshold has been measured; 0 means not
        // yet measured.
        if (overlaySlidingTabLayout == null || slidingTabLayoutTop == 0f) return
        // With a threshold of 680, scrollY 700 shows the overlay at the in-list strip's horizontal
        // scroll. Scrolling back to 600 hides it and hands its scroll back.
        if (scrollY >= slidingTabLayoutTop) {
            if (overlaySlidingTabLayout!!.visibility != View.VISIBLE) {
                overlaySlidingTabLayout!!.visibility = View.VISIBLE
                overlaySlidingTabLayout!!.scrollX = slidingTabLayout!!.scrollX
            }
        } else {
            if (overlaySlidingTabLayout!!.visibility == View.VISIBLE) {
                overlaySlidingTabLayout!!.visibility = View.GONE
                slidingTabLayout!!.scrollX = overlaySlidingTabLayout!!.scrollX
            }
        }
    }

    private fun makeOverlayTabLayout() {
        val overlayHeaderLayout = copySlidingTabLayout()

        // Starts INVISIBLE so it is measured and laid out. It turns GONE on its first layout
        // change, so onScrollChanged starts from a hidden overlay.
        overlayHeaderLayout.visibility = View.INVISIBLE
        val height = slidingTabLayout!!.height

        val layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, height)
        // The margin is one pixel less than the nav bar height, so the overlay tucks one pixel
        // under the bar.
        layoutParams.topMargin = fragment.navbar.height - 1
        val rootLayout = findViewById<FrameLayout>(R.id.root)
        // Inserted at index 1, so it draws above the root's first child.
        rootLayout.addView(overlayHeaderLayout, 1, layoutParams)
        // The white background hides list content scrolling underneath.
        overlayHeaderLayout.setBackgroundColor(Color.WHITE)

        CodeUtils.runOnceOnLayoutChange(overlayHeaderLayout) {
            val tabLayout = it as SlidingTabLayout
            tabLayout.visibility = View.GONE
        }

        overlaySlidingTabLayout = overlayHeaderLayout
    }

    private fun copySlidingTabLayout(): SlidingTabLayout {
        val copy = SlidingTabLayout(this)
        // Both strips drive the same ViewPager, so selecting a tab on either one moves the shared
        // pager.
        copy.setViewPager(slidingTabLayout!!.viewPager)

        val copyStrip = copy.getChildAt(0) as SlidingTabStrip
        val sourceStrip = slidingTabLayout!!.getChildAt(0) as SlidingTabStrip

        // Copies the tab weights of the source strip once it has been laid out
        CodeUtils.runOnLayoutChange(sourceStrip) {
            // Returning false keeps waiting for a later layout in which the source strip has
            // weights. Returning true ends the copying.
            if (sourceStrip.weightSum <= 0) return@runOnLayoutChange false
            for (i in 0 until copyStrip.childCount) {
                val copyParams = copyStrip.getChildAt(i).layoutParams as LinearLayout.LayoutParams
                val sourceParams = sourceStrip.getChildAt(i).layoutParams as LinearLayout.LayoutParams
                if (sourceParams.weight == 0f) return@runOnLayoutChange false
                // A zero width lets the weight alone set each tab's width, matching the source
                // strip.
                copyParams.width = 0
                copyParams.weight = sourceParams.weight
            }
            copyStrip.weightSum = sourceStrip.weightSum
            copyStrip.requestLayout()
            return@runOnLayoutChange true
        }

        // selectedTabColor is already set because displayTabs assigns it before its layout
        // callback builds this copy.
        copy.setSelectedIndicatorColors(selectedTabColor)
        copy.setTextColor(AppObservables.currentTheme.mainTextColor)
        return copy
    }


}
