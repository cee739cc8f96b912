/*
 * Shows a list of place points split into category tabs in a ViewPager, with a map that the nav
 * bar's right button opens and closes. The points are loaded once from two app sections;
 * getCategories turns them into tabs and stores them in currentCategories, which the map filter
 * then reads together with pager.currentItem. The map only follows the tab and favorites changes
 * while its fragment is added. On creation the activity requests fine location permission and
 * reports a grant through locationPermissionOk, and LocationManager runs only between onStart and
 * onStop.
 */
package com.zalletra.places

import android.Manifest
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.concierge.utils.Utils
import com.zalletra.app.BaseApp
import com.zalletra.app.t
import com.zalletra.common.ImageCache
import com.zalletra.common.LocationManager
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.favorites.FavoritesManager
import com.zalletra.filtertabs.AllTab
import com.zalletra.filtertabs.FavTab
import com.zalletra.filtertabs.Tab
import com.zalletra.filtertabs.TopTab
import com.zalletra.maps.MySightMapFragment
import com.zalletra.setElevation
import com.zalletra.util.AppViewHelpers
import com.jakewharton.rx.replayingShare
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject

import kotlinx.android.synthetic.main.activity_tabs_places.*

import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

import xyz.norronex.rxplayservices.locationservices.RxFusedLocationApi

class PlacesActivity : AppCompatActivity() {

    companion object {
        @JvmField
        val TAG = PlacesActivity::class.java.simpleName
    }

    /**
     * Flipped by the nav bar button after the map is opened or closed, so it picks the icon that
     * toggleButton shows.
     */
    private var isMapOpen: Boolean = false
    /**
     * Replaced by a new fragment on each open; after closeMap the reference stays, but isAdded
     * turns false, so tab and resume refreshes skip it.
     */
    private var mapFragment: MySightMapFragment? = null
    private val mapOpen: Drawable by lazy { ImageCache.getInstance().getIcon(ImageCache.Icon.MAP_OPEN)!! }
    private val mapClose: Drawable by lazy { ImageCache.getInstance().getIcon(ImageCache.Icon.MAP_CLOSE)!! }
    private val colorText = BaseApp.theme().navBarTextColor
    private val colorBackground = BaseApp.theme().navBarBackgroundColor
    private var currentCategories: List<Tab> = emptyList()


    val locationApi by lazy { RxFusedLocationApi(this@PlacesActivity) }

    /** [CompositeDisposable] for location permission requests */
    private val permissionDisposable = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the pending permission chain so a grant arriving after destruction does not
        // reach locationPermissionOk.
        permissionDisposable.clear()
    }

    /**
     * Points from both sections are merged and kept once per originalId, the first one seen
     * winning; e.g. the same place listed in PLACES and COLLECTIONS_PLACES shows once. Any failure
     * leads to an empty list, which gives no tabs.
     */
    private val pointsOriginal: List<Point> by lazy {
        try {
            Utils.getPointsOfAppSection(Route.AppSectionCode.PLACES, Route.AppSectionCode.COLLECTIONS_PLACES).asSequence().distinctBy { it.originalId }.toList()
        } catch (e: Exception) {
            Log.w(TAG, "getPointsOriginal error", e)
            emptyList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs_places)
        initNavBar()
        initPager()
        StatisticConstants.analytics.event("PLACES", "LIST", null)
        loading_message.text = t("Label_wdaa_loading")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            @Suppress("DEPRECATION")
            loading_progress.indeterminateTintList = ColorStateList.valueOf(BaseApp.theme().colorOverWhite())
        } else {
            loading_progress.indeterminateDrawable.setColorFilter(BaseApp.theme().colorOverWhite(), PorterDuff.Mode.SRC_ATOP)
        }

        // Waits for the first granted result of the shared permission request and then pushes true
        // into locationPermissionOk; if the request ends without a grant, firstOrError turns that
        // into an error for the handler below.
        var single: Single<Boolean> = locationPermission.filter { it }
                .firstOrError()
                .doOnSuccess { it?.let { Log.v("Location! " + it); locationPermissionOk.onNext(true) } ?: Log.v("nope") }
        if (canLog) {
            single = single.doOnSubscribe { Log.v(TAG, "update location [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") }
        }
        if (canLog) {
            single = single.doOnDispose { Log.v(TAG, "update location [Disposed]") }
        }
        // Errors are only logged; a CompositeException gets one line per wrapped cause so each is
        // visible.
        permissionDisposable += single.subscribe({}, {
                    if (it is CompositeException) {
                        Log.w(TAG, "update location: error: ${it.message}")
                        it.exceptions.forEach { Log.w(TAG, "  \\--> update location: error ${it.message}", it) }
                    } else {
                        Log.w(TAG, "update location: error: ${it}", it)
                    }
                })

    }

    override fun onStart() {
        super.onStart()
        // Location updates run only while the screen is visible, paired with the stop in onStop.
        LocationManager.manager.start()
    }

    override fun onStop() {
        super.onStop()
        LocationManager.manager.stop()
    }

    fun stopLoading() {
        // Hides the loading overlay that onCreate labels and tints.
        loading_container.setGone(true)
    }

    //region NAV BAR

    private fun initNavBar() {
        navbar.setElevation(true)
        navbar.setBackButton()

        // The map action runs first, then the flag flips, then the icon follows the new flag;
        // reordering these would show the wrong icon.
        navbar.setRightButton(mapOpen, {
            if (isMapOpen) {
                closeMap()
            } else {
                openMap()
            }
            isMapOpen = !isMapOpen
            toggleButton()
        })

        // Requires the launching intent to carry extras; without them the !! throws during
        // onCreate. Assigning title goes through the setTitle override below.
        title = AppViewHelpers.getAppScreenName(intent.extras!!)
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        // Mirrors every title change onto the custom nav bar as well as the activity.
        navbar.setTitle(title)
    }

    //endregion

    private fun setupMap() {
        mapFragment = MySightMapFragment()
        // Options are set before the transaction commits, so the new fragment starts with the
        // points of the current tab.
        updateMapOptions()

        mapContainer!!.visibility = View.VISIBLE
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(com.zalletra.news.R.id.mapContainer, mapFragment!!, null)
        transaction.commit()
    }


    private fun openMap() {
        setupMap()
        StatisticConstants.analytics.event("PLACES", "MAP_LIST", null)
    }


    private fun closeMap() {
            // Hides the container and removes the fragment; mapFragment still points at it, which
            // is why later checks use isAdded.
            mapContainer!!.setGone(true)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(mapFragment!!)
            transaction.commit()
    }

    private fun toggleButton() {
        navbar.setRightButtonDrawable(if (isMapOpen) mapClose else mapOpen)
    }


    private fun updateMapOptions() {
        // Reads pager.currentItem each time, so the map shows the tab on screen when this is
        // called.
        mapFragment!!.setRCMapOptions(BaseRouteCoreGoogleMapBridge.RCMapOptions()
                .displayPoints(getFilteredMapPoints(pointsOriginal, pager.currentItem))
                .clickListener(mapClickListener)
        )
    }

    /**
     * A tapped map item is treated as a Point and opens its detail screen.
     */
    private val mapClickListener = object : BaseRouteCoreGoogleMapBridge.OnPointClick() {
        override fun mapItemClicked(p: BaseRouteCoreGoogleMapBridge.MapItem) {
            PlaceIntentBuilder(this@PlacesActivity, ContentDetailActivity::class.java)
                    .point(p as Point)
                    .start()
        }
    }

    /**
     * An empty or out-of-range position falls back to every point. Any code other than All, Top or
     * Fav is matched against subTypeNameCode, as on the pages.
     */
    private fun getFilteredMapPoints(pointsOriginal: List<Point>, currentPosition: Int): List<Point> {
        // Without tabs every point is shown
        if (currentPosition !in currentCategories.indices) return pointsOriginal
        if (currentCategories[currentPosition].code == AllTab.allCode) {
            return pointsOriginal
        } else if (currentCategories[currentPosition].code == TopTab.topCode) {
            return pointsOriginal.filter { it.isTop }
        } else if (currentCategories[currentPosition].code == FavTab.favCode) {
            return FavoritesManager.selectFavorites(pointsOriginal)
        }
        // Example: tabs [All, Fav, Top, Museum] at position 3 keep only points whose
        // subTypeNameCode is Museum.
        return pointsOriginal.filter { it.subTypeNameCode == currentCategories[currentPosition].code }
    }

    /** Sets up the ViewPager in this Activity with the tabs etc.. But it doesn't control when all the different tabs actually show up */
    private fun initPager() {
        // getCategories also fills currentCategories here, before either page listener is added,
        // so the listeners and the map filter see the tabs from the start.
        pager.adapter = PlacesPagerAdapter(supportFragmentManager, pointsOriginal, getCategories(pointsOriginal))

        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // On any scroll state change the soft keyboard is hidden for the focused view; an
            // EditText also loses focus, and its parent is made focusable in touch mode so focus
            // has somewhere to go.
            override fun onPageScrollStateChanged(state: Int) {
                val view = currentFocus
                if (view != null) {
                    if (view is EditText) {
                        (view.parent as? ViewGroup)?.isFocusableInTouchMode = true
                        view.clearFocus()
                        val imm = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                    } else {
                        val imm = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                }
            }
        })

        // Binds the tab strip to the pager after its adapter is set, so the strip can build its
        // tabs from it.
        tabRow.setViewPager(pager)
        tabRow.setTextColor(colorText)
        tabRow.setBackgroundColor(colorBackground)
        tabRow.setElevation(true)
        tabRow.setSelectedIndicatorColors(colorText)
        tabRow.distributeEvenlyIfFits()
        tabRow.setElevation(true)

        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Logs the selected tab's English name and, only while the map is shown, refilters
                // its points for the new tab.
                StatisticConstants.analytics.event("PLACES", "FILTER", currentCategories[position].nameEn.toUpperCase())
                if (mapFragment?.isAdded == true) {
                    updateMapOptions()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Favorites can change on another screen, so the map is refiltered on return when it is
        // shown on the Fav tab.
        checkIfNecessaryRefreshFavPage()
        StatisticConstants.analytics.screen(this, "PLACES_SCREEN")
    }

    private fun checkIfNecessaryRefreshFavPage() {
        if (mapFragment?.isAdded == true) {
            if (currentCategories.getOrNull(pager.currentItem)?.code == FavTab.favCode) {
                updateMapOptions()
            }
        }
    }

    /** Returns a list of Tab for each [Point.SubTypeNameCode] in [points] + one for AllTab */
    private fun getCategories(points: List<Point>): List<Tab> {
        // Get all distinct SubTypeNameCodes
        var list = points.asSequence()
                .mapNotNull{ it.subTypeNameCode?.trim()?.takeIf { it.isNotEmpty() } }
                .distinct()
                .map { Tab(it) }
                .sortedBy { it.name }
                .toList()

        // A single top point is enough to keep tabs even when there is at most one category.
        val isAnyTop = points.find { it.isTop } != null

        // Don't add tabs if there's only one SubTypeNameCode
        if (list.size <= 1 && !isAnyTop) list = emptyList()

        // Adds AllTab
        if (list.isNotEmpty() || isAnyTop) {
            // Fixed tabs lead: All at 0, Fav at 1, Top at 2 only when a top point exists; e.g.
            // codes Museum and Park give [All, Fav, Museum, Park], each category tab sorted by its
            // Tab name.
            list = list.toMutableList().apply {
                add(0, AllTab())
                add(1, FavTab())
                if (isAnyTop) add(2, TopTab())
            }
        }

        currentCategories = list

        return list
    }

    // == Location

    private val locationPermission by lazy { rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).replayingShare() }


    private val rxPermissions by lazy { RxPermissions(this) }

    /**
     * Starts false and becomes true once the permission chain sees a grant; subscribers get the
     * current value right away.
     */
    val locationPermissionOk = BehaviorSubject.createDefault(false)
}
