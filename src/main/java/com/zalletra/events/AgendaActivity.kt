/*
 * Shows an events list fragment under a nav bar, with a row of category tabs and a map that can be
 * shown over the list. onCreate builds the nav bar and a hidden tab row, then adds or recovers the
 * AgendaFragment. onFragmentViewCreated loads categories off the main thread and then fills the
 * tabs. A tab click filters the fragment and stores the chosen code in Registry, which later picks
 * the starting tab. The nav bar's right button toggles a MySightMapFragment that shows the
 * fragment's current points, and a tap on a map item opens the event's detail screen.
 */
package com.zalletra.events

import android.Manifest
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.customViews.tabs.HorizontalTabView
import com.zalletra.filtertabs.Tab
import com.zalletra.maps.MySightMapFragment
import com.zalletra.setElevation
import com.zalletra.util.AppViewHelpers
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

class AgendaActivity : AppCompatActivity(), HasLocationPermission {

    companion object {
        private val TAG = AgendaActivity::class.java.simpleName
    }

    /**
     * The permission is requested only once; cache() replays that first result to every later
     * subscriber without asking again.
     */
    override val locationPermissionOk: Single<Boolean> by lazy {
        RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).firstOrError().cache()
    }

    /**
     * The !! throws on first use if ImageCache has no such icon.
     */
    private val mapOpen: BitmapDrawable by lazy { ImageCache.getInstance().getIcon(ImageCache.Icon.MAP_OPEN)!! }
    private val mapClose: BitmapDrawable by lazy { ImageCache.getInstance().getIcon(ImageCache.Icon.MAP_CLOSE)!! }
    private val color: Int = BaseApp.theme().navBarTextColor

    /**
     * Set in onCreate by both branches, so reading it before onCreate throws.
     */
    lateinit var fragment : AgendaFragment

    private var mapFragment: MySightMapFragment? = null
    /**
     * Flipped only after openMap or closeMap returns, so both still see the old state while they
     * run.
     */
    private var isMapOpen = false
    /**
     * Stays null until updateTabs gets a non-empty list, and the tab click listener reads it with
     * !!.
     */
    private var tabs: List<Tab>? = null
    private var categoriesJob: Job? = null

    private val mapClickListener = object : BaseRouteCoreGoogleMapBridge.OnPointClick() {
        // The map item's id is used as the event id for the detail screen.
        override fun mapItemClicked(p: BaseRouteCoreGoogleMapBridge.MapItem) {
            startActivity(
                PlaceIntentBuilder(this@AgendaActivity, ContentDetailActivity::class.java)
                    .eventId(p.id)
                    .build()
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs_list_map)
        initNavBar()
        initTabs()

        // On recreation the fragment manager has already restored the fragment, so it is only
        // looked up by tag; the cast throws if none is found.
        if (savedInstanceState == null) {
            setupFragment()
        } else {
            fragment = supportFragmentManager.findFragmentByTag(AgendaFragment::class.java.name) as AgendaFragment
        }
        StatisticConstants.analytics.event("EVENTS", "LIST", null)
        findViewById<TextView>(R.id.loading_message).text = t("Label_wdaa_loading")

        val progressBar = findViewById<ProgressBar>(R.id.loading_progress)

        val colorOverWhite = BaseApp.theme().colorOverWhite()
        // indeterminateTintList needs API 21, so older versions tint the drawable with a colour
        // filter.
        if (Build.VERSION.SDK_INT >= 21) {
            progressBar.indeterminateTintList = ColorStateList.valueOf(colorOverWhite)
        } else {
            progressBar.indeterminateDrawable.setColorFilter(colorOverWhite, PorterDuff.Mode.SRC_ATOP)
        }
    }

    override fun onResume() {
        super.onResume()
        StatisticConstants.analytics.screen(this, "EVENTS_SCREEN")
    }

    override fun onDestroy() {
        // GlobalScope is not tied to this activity, so without cancelling, updateTabs could still
        // run after the views are gone.
        categoriesJob?.cancel()
        super.onDestroy()
    }

    private fun setupFragment() {
        val tag = AgendaFragment::class.java.name
        val f = (supportFragmentManager.findFragmentByTag(tag) as? AgendaFragment)
            ?: AgendaFragment()
        fragment = f
        supportFragmentManager.beginTransaction()
            .replace(com.zalletra.news.R.id.container, f, tag)
            .commit()
    }

    /**
     * updateCategories runs on the Default dispatcher, and its result is applied to the views on
     * Main; the job is kept so that onDestroy can cancel it.
     */
    fun onFragmentViewCreated(): Job = GlobalScope.launch(Dispatchers.Main) {
        val tabs = withContext(Dispatchers.Default) {
            fragment.updateCategories()
        }
        updateTabs(tabs)
    }.also { categoriesJob = it }


    // region Util

    private fun initNavBar() {
        findViewById<View>(R.id.navbar).setElevation(true)
        findViewById<NavBar>(R.id.navbar).setBackButton()
        findViewById<NavBar>(R.id.navbar).setRightButton(mapOpen) {
            if (isMapOpen) {
                closeMap()
            } else {
                openMap()
            }
            // toggleButton reads the new value, so the close icon shows while the map is open.
            isMapOpen = !isMapOpen
            toggleButton()
        }
        // Throws if the activity was started without extras; a missing screen name gives an empty
        // title, which the setTitle override also pushes to the nav bar.
        title = AppViewHelpers.getAppScreenName(intent.extras!!) ?: ""
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        findViewById<NavBar>(R.id.navbar).setTitle(title)
    }

    private fun initTabs() {
        val tabsView = findViewById<HorizontalTabView>(R.id.tabs_view)
        tabsView.setGone(true)
        tabsView.setElevation(true)
        tabsView.setBackgroundColor(BaseApp.theme().navBarBackgroundColor)
        tabsView.setSelectedIndicatorColors(color)

        tabsView.setTabClickListener { group, view, i ->
            val tab = tabs!![i]
            Log.d(TAG, "Clicked tab: " + tab.nameEn)
            StatisticConstants.analytics.event("EVENTS", "FILTER", tab.nameEn.toUpperCase())
            findViewById<HorizontalTabView>(R.id.tabs_view).selectedPos = i
            fragment.filterEvents(tab.code)
            Registry.eventsSelectedCategory = tab.code

            // Map points are rebuilt from the newly filtered list only while the map is shown.
            if (isMapOpen) {
                updateMapOptions()
            }
        }
    }

    private fun updateTabs(newTabs: List<Tab>) {
        val loadingView : View? = findViewById(R.id.loading_container)
        (loadingView?.parent as? ViewGroup)?.removeView(loadingView)


        // With no categories, the loading view is still removed, the tab row stays hidden and the
        // events are filtered without a code.
        if (newTabs.isEmpty()) {
            fragment.filterEvents()
            return
        }
        tabs = newTabs
        // For example, a saved code "music" and tab codes [all, music, art] give 1; a null or
        // unknown code gives 0.
        val currentPos = getSavedPos(newTabs)
        Log.d(TAG, "Update tabs. Size: " + newTabs.size + ". Current pos: " + currentPos)

        val tabsView = findViewById<HorizontalTabView>(R.id.tabs_view)
        tabsView.setTabs(newTabs)
        tabsView.setup()
        tabsView.setTextColor(color)
        tabsView.selectedPos = currentPos
        fragment.filterEvents(newTabs[currentPos].code)

        tabsView.visibility = View.VISIBLE
        tabsView.distributeEvenlyIfFits()
        // Posted so that the scroll happens after layout has measured the newly set tabs.
        tabsView.post { tabsView.scrollToTab(currentPos, 0) }
    }

    private fun getSavedPos(tabs: List<Tab>): Int {
        val selectedTabCode = Registry.eventsSelectedCategory ?: return 0
        // indexOfFirst returns -1 when no tab matches, which the next line turns into 0.
        val foundTab = tabs.indexOfFirst { selectedTabCode.equals(it.code) }

        return if (foundTab >= 0) foundTab else 0
    }
    // endregion

    // region Map

    private fun setupMap() {
        // Each opening creates a new fragment and replaces whatever is in the map container.
        mapFragment = MySightMapFragment()
        updateMapOptions()
        findViewById<FrameLayout>(R.id.mapContainer)!!.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().replace(com.zalletra.news.R.id.mapContainer, mapFragment!!, null).commit()
    }

    private fun openMap() {
        setupMap()
        StatisticConstants.analytics.event("EVENTS", "MAP_LIST", null)
    }

    private fun closeMap() {
        Log.d(TAG, "Remove map")
        val container = findViewById<FrameLayout>(R.id.mapContainer)!!
        container.setGone(true)
        // mapFragment is non-null here because the toggle only closes the map after an earlier
        // openMap.
        supportFragmentManager.beginTransaction().remove(mapFragment!!).commit()
    }

    private fun toggleButton() {
        findViewById<NavBar>(R.id.navbar).setRightButtonDrawable(if (isMapOpen) mapClose else mapOpen)
    }

    private fun updateMapOptions() {
        // The points are a snapshot of fragment.currentPoints taken at call time, so the map
        // changes only when this is called again.
        mapFragment!!.setRCMapOptions(
            BaseRouteCoreGoogleMapBridge.RCMapOptions()
                .displayPoints(fragment.currentPoints)
                .clickListener(mapClickListener))
    }
    // endregion
}
