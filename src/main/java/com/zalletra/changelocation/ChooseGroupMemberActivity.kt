/*
 * Hosts a picker where the user chooses a language, then walks a tree of locations, then picks a
 * group member. The chosen member is handed to the app before it restarts at the splash screen.
 * The screen starts on the first step that applies and pushes each later step onto the back stack.
 * The nav bar's left button switches between settings and back as the stack grows and empties. The
 * right button, shown only for member lists, swaps the fragment container for a map of those
 * members, built from the same shared `mapOptions`.
 */
package com.zalletra.changelocation

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.renleren.common.CFActivity
import com.renleren.common.extensions.tintBitmap
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.LocalizationUtils
import com.renleren.common.utils.MapHelper
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zalletra.R
import com.zalletra.StandardButtons
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.app.SetupHelpers
import com.zalletra.app.SplashScreen
import com.zalletra.app.t
import com.zalletra.common.ImageCache
import com.zalletra.common.LocationManager
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.entity.BaseFragment
import com.zalletra.entity.EntityMember
import com.zalletra.maps.MySightMapFragment
import com.zalletra.screens.ActivityWithHeader
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.services.EntityRepository
import com.zalletra.services.Location
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge
import pt.beware.common.Localization
import java.util.Locale

/**
 * Acts as the listener for every step fragment, so all navigation decisions live here.
 */
@Suppress("UNCHECKED_CAST")
class ChooseGroupMemberActivity : CFActivity(), ChooseDestinationFragment.OnLocationClickListener, ChooseMembersFragment.OnClickListener, LocationSource.OnLocationChangedListener, ActivityWithHeader, ChooseLanguageFragment.OnLanguageClickListener {
    /**
     * The fragment most recently set or pushed; `listenToLogoHeight` forwards the logo height to
     * it.
     */
    private var fragment: BaseFragment? = null
    private var logoView: ImageView? = null
    /**
     * Starts false, so the first `setCurrentLeftButtonIsSettings(true)` call in `onCreate` really
     * installs the settings button instead of returning early.
     */
    private var currentLeftButtonIsSettings: Boolean = false
    /**
     * The first access runs `initNavBar`, which also fills the two lateinit map icons, so those
     * icons can be read only after `navBar` has been touched.
     */
    private val navBar: NavBar by lazy { initNavBar() }
    private lateinit var openMapIcon: BitmapDrawable
    private lateinit var closeMapIcon: BitmapDrawable
    private var mapView: View? = null
    private var fragView: View? = null
    private var isMapVisible = false
    private var mapFragment: MySightMapFragment? = null
    private var mapOptions: BaseRouteCoreGoogleMapBridge.RCMapOptions? = null
    /**
     * Maps are initialized before the icon is built; the center-bottom anchor puts the pin's tip
     * on the member's coordinates.
     */
    private val anchoredBitmap: MapHelper.AnchoredBitmap by lazy {
        MapsInitializer.initialize(this@ChooseGroupMemberActivity.applicationContext)
        val icon = tintBitmap(resources, R.drawable.local, BaseApp.theme().colorOverWhite())
        MapHelper.AnchoredBitmap(icon, MapHelper.AnchorPlacement.CENTER_BOTTOM)
    }
    /**
     * Read once when the activity is constructed; later code assumes it is non-null.
     */
    private val entity: Entity? = EntityRepository.getEntity()
    private var currentLocale: Locale? = null

    //region Activity Life Cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_destination)
        ImageCache.init(applicationContext)

        SetupHelpers.setupLogoView((findViewById<View>(R.id.main_logo) as ImageView).also { logoView = it })

        val configuration = ConfigurationManager.getConfiguration()!!
        val langs = configuration.langs
        // A language list appears only when the configuration offers languages and none is chosen
        // yet. Otherwise locations appear if the entity has them and shows them. Otherwise every
        // entity member is listed, and only that case reveals the map button here.
        val fragment: BaseFragment = if (langs.isNotEmpty() && Localization.getCurrentLanguage() == null) {
            getLanguagesFragment(langs)
        } else if (entity!!.hasLocations() && entity.showLocations()) {
            getLocationFragment()
        } else {
            getMemberFragment(null).also { showMapButton() }
        }
        // Installs the settings button on the root screen.
        setCurrentLeftButtonIsSettings(true)
        setFragment(fragment)
        setTitleByFragment(fragment)
        // The listener registered here is removed in `onStop`.
        LocationManager.manager.addListenerAndLocate(this)
        listenToLogoHeight()
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        navBar.setTitle(title)
    }

    // Retries on each layout pass until the logo has a measured height
    private fun listenToLogoHeight() {
        CodeUtils.runOnFirstGlobalLayout(logoView!!) { view ->
            if (view.height == 0) {
                listenToLogoHeight()
            } else {
                // `fragment` was assigned by `setFragment` earlier in `onCreate`, before any
                // layout pass can run this.
                fragment!!.updateHeaderHeight(view.height)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        LocationManager.manager.removeListener(this)
    }

    //endregion

    //region NavBar

    @Suppress("NAME_SHADOWING")
    private fun initNavBar(): NavBar {
        openMapIcon = ImageCache.getInstance().getIcon(ImageCache.Icon.MAP_OPEN)!!
        closeMapIcon = ImageCache.getInstance().getIcon(ImageCache.Icon.MAP_CLOSE)!!
        // The right button stays VISIBLE but transparent and disabled, so it keeps its place in
        // the bar and `setMapButtonVisible` can fade it in later.
        return findViewById<NavBar>(R.id.navbar).apply {
            setRightButton(openMapIcon) { toggleMap() }
            rightButton.alpha = 0f
            rightButton.isEnabled = false
            rightButton.visibility = View.VISIBLE
            titleView.gravity = Gravity.CENTER
        }
    }

    private fun toggleMap() {
        if (isMapVisible) {
            isMapVisible = false
            mapView!!.visibility = View.GONE
            fragView!!.visibility = View.VISIBLE
            logoView!!.visibility = View.VISIBLE
            navBar.setRightButtonDrawable(openMapIcon)
        } else {
            isMapVisible = true
            navBar.setRightButtonDrawable(closeMapIcon)
            // The map fragment is created on the first open and then kept; later toggles only swap
            // which of the map and the container is visible.
            if (mapFragment == null) {
                mapFragment = MySightMapFragment()
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.add(R.id.map, mapFragment!!, null)
                fragmentTransaction.commit()
                mapView = findViewById(R.id.map)
                fragView = findViewById(com.zalletra.news.R.id.container)
            }
            // Options are reapplied on each open so the map shows the markers of the latest member
            // list.
            mapFragment!!.setRCMapOptions(mapOptions)
            mapView!!.visibility = View.VISIBLE
            fragView!!.visibility = View.GONE
            logoView!!.visibility = View.GONE
        }
    }

    //endregion

    //region Fragments Utils

    private fun setFragment(fragment: BaseFragment) {
        val supportFragmentManager = supportFragmentManager
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(com.zalletra.news.R.id.container, fragment, null)
        fragmentTransaction.commit()
        this.fragment = fragment
    }

    override fun onLocationClicked(location: Location) {
        val children = location.children
        // Drills one level down: a location with child locations opens another location list,
        // otherwise its members are listed.
        if (children.containsLocations()) {
            val locations = children.locations
            pushFragment(getLocationFragment(locations!!))
        } else {
            pushFragment(getMemberFragment(children.members))
        }
    }

    private fun getMemberFragment(members: List<EntityMember>?): ChooseMembersFragment {
        // Null means the root case, so every entity member is listed and mapped.
        val mems = members ?: entity!!.entityMembers
        updateMapOptions(mems)
        // The screen event is sent at most once per activity instance, however many member lists
        // are opened.
        if (!sentScreenAnalytics) {
            sentScreenAnalytics = true
            StatisticConstants.analytics.screen(this, "GROUP_SCREEN")
        }
        return ChooseMembersFragment.newInstance(entity!!.description, mems, this)
    }

    private fun updateMapOptions(members: List<EntityMember>) {
        // The options object and its click listener are made once; later calls only replace the
        // markers.
        if (mapOptions == null) {
            MapsInitializer.initialize(applicationContext)
            mapOptions = BaseRouteCoreGoogleMapBridge.RCMapOptions()
            mapOptions!!.clickListener(object : BaseRouteCoreGoogleMapBridge.OnPointClick() {
                override fun markerClicked(marker: Marker) {
                    val title = marker.title
                    // A tapped marker is matched by title against all entity members, not just
                    // those listed; the first name match wins, and no match does nothing.
                    for (member in entity!!.entityMembers) {
                        if (member.entityName == title) {
                            onMemberClicked(member)
                            return
                        }
                    }
                }
            })
        }
        val markers = ArrayList<MarkerOptions>()
        for (u in members) {
            // Members without a location get no marker. For example, three members where one lacks
            // a location produce two markers.
            val location = u.location ?: continue
            val position = MapHelper.LL(location)
            val markerOptions = MarkerOptions().title(u.entityName).position(position)
            markers.add(anchoredBitmap.set(markerOptions))
        }
        mapOptions!!.displayMarkers(markers)
    }

    override fun onMemberClicked(member: EntityMember) {
        // The member is stored app-wide before the splash screen is started on a cleared task,
        // which takes the app through its startup again.
        BaseApp.setNewMember(member)
        val intent = Intent(this, SplashScreen::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun getLanguagesFragment(langs: List<LocalizationUtils.Lang>): ChooseLanguageFragment {
        return ChooseLanguageFragment.newInstance(this, langs)
    }

    private fun getLocationFragment(): ChooseDestinationFragment {
        return getLocationFragment(EntityRepository.getLocations(entity!!))
    }

    private fun getLocationFragment(locations: List<Location>): ChooseDestinationFragment {
        return ChooseDestinationFragment.newInstance(locations, this, true)
    }

    private fun pushFragment(f: BaseFragment) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // The four animations cover the forward push and the reverse pop.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
        transaction.replace(com.zalletra.news.R.id.container, f, f.javaClass.name)
        // The back-stack entry lets the default back handling return to the previous step.
        transaction.addToBackStack("")
        transaction.commit()

        // Any pushed step has somewhere to go back to, so the left button becomes a back arrow.
        setCurrentLeftButtonIsSettings(false)
        if (f is ChooseMembersFragment) {
            showMapButton()
        }
        fragment = f
        setTitleByFragment(f)
    }

    override fun onBackPressed() {
        // Back first closes an open map, and only a second press pops a step.
        if (isMapVisible) {
            toggleMap()
        } else {
            super.onBackPressed()
            val backStack = supportFragmentManager
            // An empty back stack means the root step is showing again, so settings returns.
            if (backStack.backStackEntryCount == 0) {
                setCurrentLeftButtonIsSettings(true)
            }
            // With no argument, the title is taken from whatever fragment now fills the container.
            setTitleByFragment()
            hideMapButton()
        }
    }

    //endregion

    //region Lifecycle

    override fun onStart() {
        super.onStart()
        val newLocale = Localization.getCurrentLocale()
        val oldLocale = currentLocale
        // The first start only records the locale. Each later start compares it, so a language
        // changed while this screen was stopped rebuilds the activity. For example, switching from
        // English to French and returning triggers `recreate`.
        if (oldLocale == null) {
            currentLocale = newLocale
            return
        }
        if (CodeUtils.equals(newLocale, oldLocale)) return
        currentLocale = newLocale
        recreate()
    }

    //endregion

    //region Titles

    @Suppress("NAME_SHADOWING")
    private fun setTitleByFragment(fragment: Fragment? = supportFragmentManager.findFragmentById(com.zalletra.news.R.id.container)) {
        // Nothing is in the container yet, so the title is left unchanged.
        if (fragment === null) return
        setTitle(
                when {
                    // The exact class is compared, so subclasses of these fragments fall through
                    // to the member-selection title.
                    fragment::class == ChooseLanguageFragment::class -> {
                        Localization.tOtherLangs("Label_wdaa_select_language")
                    }
                    fragment::class == ChooseDestinationFragment::class -> {
                        t("Label_wdaa_select_location")
                    }
                    else -> {
                        // The entity's own label is passed together with a localization key and an
                        // English default.
                        Localization.ttf(entity!!.memberSelectLabel, "Label_wdaa_settings_chooseamember", "Choose a member")
                    }
                }
        )

    }

    //endregion

    //region map button

    private fun hideMapButton() = setMapButtonVisible(false)

    private fun showMapButton() = setMapButtonVisible(true)

    private fun setMapButtonVisible(visible: Boolean) {
        // Enabling flips at once while the fade takes 250 ms, so a fading-out button can no longer
        // be tapped.
        navBar.rightButton.isEnabled = visible
        navBar.rightButton.animate().alpha(if (visible) 1f else 0f).setDuration(250).start()
    }
    private var sentScreenAnalytics: Boolean = false
    //endregion

    //region left button

    @Suppress("NAME_SHADOWING")
    private fun setCurrentLeftButtonIsSettings(settings: Boolean) {
        // Returns early when the mode is unchanged, so repeated calls don't rebuild the button.
        if (this.currentLeftButtonIsSettings == settings) return
        currentLeftButtonIsSettings = settings
        if (settings) {
            navBar.setLeftButton(StandardButtons().settingsButton) { }
        } else {
            navBar.setBackButton { onBackPressed() }
        }

    }

    //endregion

    //region Activity With Header

    override fun headerHeight(): Int {
        return SetupHelpers.getLastLogoHeight()
    }

    override fun onScrollChanged(scrollY: Int) {
        // Moves the logo up by the scroll amount so it scrolls with the content; for example, a
        // scrollY of 120 gives a translationY of -120.
        logoView!!.translationY = -scrollY.toFloat()
    }

    override fun onLocationChanged(location: android.location.Location) {

    }

    //endregion

    override fun onLanguageSelected(location: LocalizationUtils.Lang) {
        // Follows the same order as `onCreate` minus the language step, but pushes rather than
        // replaces, so back returns to the language list.
        if (entity!!.hasLocations() && entity.showLocations()) {
            pushFragment(getLocationFragment())
        } else {
            pushFragment(getMemberFragment(null))
        }
    }
}
