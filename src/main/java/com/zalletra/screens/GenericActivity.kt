/*
 * Builds a screen from the AppScreen in the intent extras: each of its views becomes a ViewPager
 * page, and the page's fragment is chosen by the view's type. When a page becomes primary, the
 * activity logs analytics and drives a map injected into mapContainer. For PLACES and NEARBY views
 * the map gets the primary fragment's map options; for every other type it is cleared. onCreate
 * sets up the nav bar and pager before storing screenNameAnalytics, and onResume guards that field
 * because onCreate can finish and return before setting it. The location permission request is
 * built lazily on first read and its single result is cached.
 */
package com.zalletra.screens

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.renleren.common.CFActivity
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.setElevation
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.app.NavBarActivity
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.views.WebViewFragment
import com.zalletra.customViews.tabs.SlidingTabLayout
import com.zalletra.entity.ContactsFragment
import com.zalletra.entity.FacilitiesFragment
import com.zalletra.entity.InfoFragment
import com.zalletra.entity.RequestsEntityFragment
import com.zalletra.requests.RequestsFormFragment
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.AppViewTab
import com.zalletra.screens.model.ViewType
import com.zalletra.util.AppViewHelpers
import com.zalletra.util.FragmentStatePagerWithIconAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

class GenericActivity : CFActivity(), NavBarActivity, HasLocationPermission {
    companion object {

        internal val TAG: String = GenericActivity::class.java.simpleName

        /**
         * Shared by FORM page analytics and the request form's analytics label, so both carry the
         * same string; for example, view id 7 on screen "Hotel" with view "Spa" gives
         * "SCREEN_TAB_FORM:7:Hotel->Spa".
         */
        private fun screenLabel(screen: AppScreen, appView: AppView): String = "SCREEN_TAB_FORM:${appView.id}:${screen.nameEN}->${appView.nameEN}"

        var alreadyAskedForLocationPermission = false
    }

    /**
     * Only the tab row's listener updates this, and that listener is attached only when the pager
     * does not have exactly one page, so otherwise it stays 0.
     */
    private var currentPos: Int = 0
    lateinit var screenPagerAdapter: ScreenPagerAdapter

    lateinit private var screenNameAnalytics: AppScreen

    private val onPageSelected = SlidingTabLayout.OnPageSelected { index, titleView ->
        if (currentPos != index) {
            currentPos = index
        }
    }

    /**
     * Created on the first map update, which comes from initPager after setContentView, so the
     * container view already exists.
     */
    private val mapManager by lazy { MapInjector(this, com.zalletra.news.R.id.mapContainer) }

    override val navBar: NavBar get() = findViewById<NavBar>(R.id.navbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_screen)

        // Without a screen the activity finishes at once, and the nav bar, pager and
        // screenNameAnalytics are left untouched.
        val screen: AppScreen = AppViewHelpers.getAppScreen(intent.extras) ?: run { finish(); return }
        // A blank screen name falls back to the view's name only when there is exactly one view;
        // for example, name "  " with a single view "Menu" gives "Menu", but with two views the
        // title is "".
        val title = screen.name?.trim()?.takeIf(String::isNotEmpty) ?: if (screen.views.size == 1) screen.views.first().name ?: "" else ""

        initNavBar(title)

        initPager(screen)

        screenNameAnalytics = screen
    }

    override fun onResume() {
        super.onResume()
        if (::screenNameAnalytics.isInitialized) {
            // For example, id 3 and name "Lobby" give "CUSTOM_SCREEN_3:Lobby".
            val screenName = screenNameAnalytics.let { "CUSTOM_SCREEN_${it.id}:${it.name}" }
            StatisticConstants.analytics.screen(this, screenName)
        }
    }

    private fun initNavBar(title: String) {
        navBar.setBackButton()
        setTitle(title)
        navBar.setElevation(true)
    }

    /**
     * The non-safe cast requires the pager's adapter to be a ScreenPagerAdapter, so this is only
     * valid after initPager has set it.
     */
    private val primaryFragment: Fragment get() = (findViewById<ViewPager>(R.id.pager).adapter as ScreenPagerAdapter).primary

    /**
     * Null when the primary fragment does not implement FragmentWithPoints or offers no options.
     */
    private val primaryMapOptions: BaseRouteCoreGoogleMapBridge.RCMapOptions? get() = (primaryFragment as? FragmentWithPoints)?.mapOptions

    private fun initPager(screen: AppScreen) {
        val fm: FragmentManager = supportFragmentManager
        // A screen with null views gets no tabs: the count is 0, the tab row stays visible because
        // the count is not 1, and no initial page callback runs.
        screenPagerAdapter = ScreenPagerAdapter(fm, screen, screen.views?.map { AppViewTab(it) } ?: emptyList())
        // The adapter reports the new primary index, and the matching tab's view drives analytics
        // and the map.
        screenPagerAdapter.setOnNewPrimary { c, i ->
            val tab = screenPagerAdapter[i]
            onNewPrimaryPage(tab.appView, screen)
        }
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = screenPagerAdapter

        // On any scroll state change, focus is taken off an EditText and the keyboard is hidden.
        // Making the parent focusable in touch mode gives clearFocus somewhere to move focus.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                currentFocus?.let {
                    if (it is EditText) {
                        val view: View = it
                        (view.parent as? ViewGroup)?.isFocusableInTouchMode = true
                        view.clearFocus()
                        val imm = it.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                    } else {
                        val imm = it.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(it.windowToken, 0)
                    }
                }
            }
        })

        // Hide the tab row when there is only one page
        if (screenPagerAdapter.count == 1) {
            findViewById<SlidingTabLayout>(R.id.tabRow).visibility = View.GONE
        } else {
            findViewById<SlidingTabLayout>(R.id.tabRow).setViewPager(pager)
            findViewById<SlidingTabLayout>(R.id.tabRow).setBackgroundColor(BaseApp.theme().navBarBackgroundColor)
            findViewById<SlidingTabLayout>(R.id.tabRow).setTextColor(BaseApp.theme().navBarTextColor)
            findViewById<SlidingTabLayout>(R.id.tabRow).setSelectedIndicatorColors(BaseApp.theme().navBarTextColor)
            findViewById<SlidingTabLayout>(R.id.tabRow).setPageSelectedListener(onPageSelected)
            findViewById<SlidingTabLayout>(R.id.tabRow).distributeEvenlyIfFits()
            findViewById<SlidingTabLayout>(R.id.tabRow).setElevation(true)
        }

        // Runs the first page's analytics and map update directly; an empty screen skips this.
        if (screenPagerAdapter.count > 0) onNewPrimaryPage(screenPagerAdapter[0].appView, screen)
    }

    private fun onNewPrimaryPage(appView: AppView, screen: AppScreen) {
        // For example, a PLACES view with id 5 and nameEN "Beaches" logs action
        // "OPEN_PLACES_5:Beaches" with label "5:Beaches".
        StatisticConstants.analytics.event("CUSTOM", "OPEN_%s_%s:%s".format(appView.type.name, appView.id, appView.nameEN), "${appView.id}:${appView.nameEN}")

        if (appView.type == ViewType.FORM) StatisticConstants.RequestsMarketplace.openScreenWithRequest(screenLabel(screen, appView))

        // Only place-based views show the map; passing null clears it for the rest.
        when (appView.type) {
            ViewType.PLACES, ViewType.NEARBY -> mapManager.update(primaryMapOptions)
            else -> mapManager.update(null)
        }
    }

    /**
     * Maps each tab to a fragment when the pager asks for a page. Titles come from the tab names,
     * and the count equals the number of tabs.
     */
    class ScreenPagerAdapter(fragmentManager: FragmentManager, private val screen: AppScreen, private val tabs: List<AppViewTab>) : FragmentStatePagerWithIconAdapter(fragmentManager) {

        operator fun get(index: Int) = tabs[index]

        override fun getItem(position: Int): Fragment {
            return getFragmentForView(tabs[position].appView)
        }

        private fun errorFrag(msg: String) = UnknownTypeFragment.instantiate(msg)

        /**
         * Six content types share GenericContentFragment. Unlisted types and any exception thrown
         * while building a page become an error fragment that shows the view name and a message,
         * so one bad view does not stop the pager.
         */
        private fun getFragmentForView(appView: AppView): Fragment {
            try {
                return when (appView.type) {
                    ViewType.WEBVIEW -> getWebView(appView)
                    ViewType.ENTITY_INFO -> InfoFragment()
                    ViewType.FACILITIES -> FacilitiesFragment()
                    ViewType.CONTACTS -> ContactsFragment()
                    ViewType.NEARBY -> NearbyListFragment.newInstance()
                    ViewType.REQUESTS -> RequestsEntityFragment()
                    ViewType.FORM -> buildRequestFragment(appView)
                    ViewType.GENERIC_CONTENT -> GenericContentFragment.instantiate(appView)
                    ViewType.PLACES -> GenericContentFragment.instantiate(appView)
                    ViewType.COLLECTIONS -> GenericContentFragment.instantiate(appView)
                    ViewType.EVENTS -> GenericContentFragment.instantiate(appView)
                    ViewType.OUTLET -> GenericContentFragment.instantiate(appView)
                    ViewType.MAP -> GenericContentFragment.instantiate(appView)
                    else -> return errorFrag("${appView.name}\n\n${appView.viewContentTypeCode} is not yet supported.")
                }
            } catch (e: Exception) {
                Log.w(GenericActivity.TAG, e)
                return errorFrag("${appView.name}\n\nError: ${e.message}")
            }

        }

        private fun getWebView(appView: AppView): Fragment {
            // A missing URL yields an error page instead of a web view.
            val webViewURL: String = appView.webViewURL ?: return errorFrag("${appView.name}\n\nURL is not set!")
            return WebViewFragment.newInstance(webViewURL, appView.hasDynamicLink(), "${appView.id}")
        }

        private fun buildRequestFragment(appView: AppView): Fragment {
            // A FORM view without a request type id cannot build a form, so it yields an error
            // page.
            val requestTypeId = appView.requestTypeId ?: return errorFrag("${appView.name}\n\nRequest Type is not set!")

            val builder = RequestsFormFragment.Builder()

            builder.requestTypeId = requestTypeId
            builder.analyticsLabel = screenLabel(screen, appView)

            return builder.newFragment()
        }

        override fun getPageTitle(position: Int): String? = tabs[position].name

        override fun getCount(): Int = tabs.size

        /**
         * Logs an Accommodation tab open for the tab at position; an out-of-range position throws
         * from the list lookup.
         */
        fun analytics(position: Int) {
            val tab = get(position).appView
            StatisticConstants.Accommodation.openTab(tab)
        }

    }

    /**
     * Unlike onNewPrimaryPage, this does not check the view type and leaves the map unchanged when
     * the primary fragment has no options.
     */
    fun updateMap() {
        (screenPagerAdapter.primary as? FragmentWithPoints)?.mapOptions?.let { mapManager.update(it) }
    }

    /**
     * Keeps the nav bar title in step with the activity title.
     */
    override fun setTitle(title: CharSequence) {
        navBar.setTitle(title)
        super.setTitle(title)
    }

    /**
     * False only when the pager was built with exactly one page.
     */
    fun isTabBarVisible(): Boolean {
        return findViewById<SlidingTabLayout>(R.id.tabRow).visibility == View.VISIBLE
    }

    ////
    // Permissions

    override val locationPermissionOk: Single<Boolean> by lazy {
        // Reading this for the first time asks for fine location. firstOrError takes the first
        // result, and cache replays that same Boolean to later subscribers without asking again.
        RxPermissions(this).request(ACCESS_FINE_LOCATION).firstOrError().cache()
    }

    private val permissionDisposable = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes any subscriptions held in the container when the activity is destroyed.
        permissionDisposable.clear()
    }

}
