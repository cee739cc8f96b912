/*
 * Shows departures and arrivals for one airport at a time in a tabbed pager, and lets the user
 * pick another configured airport from a dialog. The chosen airport lives in a BehaviorSubject
 * that starts with the first configured airport. Each new value sets the loading flag and fetches
 * that airport's flights, and the latest result is shared with every subscriber. A failed fetch
 * becomes an empty FlightsObject named after the airport, usually after an alert is shown. Tab
 * changes hide the soft keyboard, and each tab shows an icon before its title.
 */
package com.zalletra.news

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ImageSpan
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.SimpleAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.common.buildOkAlert
import com.zalletra.common.toSimpleAlertStr
import com.zalletra.customViews.tabs.SlidingTabLayout
import com.zalletra.news.Adapters.FlightsPagerAdapter
import com.zalletra.news.Interfaces.NavBarActivity
import com.zalletra.news.Objects.AirportObject
import com.zalletra.news.Objects.FlightsObject
import com.zalletra.news.Utils.ApiFlights
import com.zalletra.news.Utils.NewsAnalytics
import com.zalletra.setElevation
import com.jakewharton.rx.replayingShare

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

class FlightActivity : AppCompatActivity(), NavBarActivity {

    /**
     * Index of the last selected tab, kept by onPageSelected.
     */
    private var currentPos = 0

    override val navBar: NavBar get() = findViewById<NavBar>(R.id.navbar)

    /**
     * Lazy, so the configured airports are read on first use. An empty list makes that first
     * access throw.
     */
    val currentAirport by lazy { BehaviorSubject.createDefault(airportsListFromIntent[0]) }
    /**
     * Starts true so views show loading until the first result arrives. It is set true before each
     * fetch and false once a result or an error comes in.
     */
    val isLoading: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    private val airportsListFromIntent by lazy { FlightsIntegration.configuredAirports }

    /**
     * switchMapSingle drops a fetch that is still pending when a newer airport arrives, so only
     * the latest choice reaches subscribers. replayingShare keeps one upstream subscription while
     * anyone listens and gives the last FlightsObject to subscribers that join late.
     */
    val methodGetFlights by lazy {
        currentAirport
                .doOnNext { isLoading.onNext(true) }
                .switchMapSingle { airport ->
                    ApiFlights().getFlights(airport.code)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError { e ->
                                Log.w(TAG, e)
                                isLoading.onNext(false)
                                // This parse failure, a string where a JSON array was expected,
                                // shows no alert. The empty result below is still emitted.
                                if ("${e.cause}".contains("Expected BEGIN_ARRAY but was STRING", ignoreCase = true)) return@doOnError
                                // Debug builds and demo mode add the raw exception after the
                                // simplified message.
                                buildOkAlert(this, t("Label_wdaa_error_occurred_try_later"), if (AppObservables.build.isDebug || AppObservables.isDemo) "${e.toSimpleAlertStr()}\n\n[$e]" else e.toSimpleAlertStr()).show()
                            }
                            .onErrorReturnItem(FlightsObject(listOf(), listOf(), airport.name))
                }
                .doOnNext { isLoading.onNext(false) }
                .replayingShare()
    }

    private val onPageSelected = SlidingTabLayout.OnPageSelected { page, strip ->
        if (this.currentPos != page) {
            this.currentPos = page
        }
    }


    /**
     * A new value restarts the fetch in methodGetFlights for all its subscribers.
     */
    private fun newCurrentAirport(airportSelected: AirportObject) {
        currentAirport.onNext(airportSelected)
    }

    /**
     * Lists each configured airport as code plus name. Tapping row i selects
     * airportsListFromIntent[i], so the row order follows the list order.
     */
    fun showDialogChangeAirport() {
        val ctx = this@FlightActivity
        AlertDialog.Builder(ctx)
                .apply {
                    setTitle(t("Available_airports"))
                    setAdapter(SimpleAdapter(ctx,
                                             airportsListFromIntent.map { mapOf("name" to "${it.code} ${it.name}", "code" to it.code) },
                                             R.layout.flights_pick_airport_item, arrayOf("name", "code"), intArrayOf(R.id.airport_item)))
                    { dialogInterface, i ->
                        newCurrentAirport(airportsListFromIntent[i])
                    }
                    create()
                    show()
                }
    }


    /**
     * The layout must be set before the nav bar and pager are looked up by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.flights_main)
        initNavBar(findViewById<NavBar>(R.id.navbar))
        initPager()
    }

    override fun onResume() {
        super.onResume()
        NewsAnalytics.analytics.screen(this, "FLIGHT")
    }

    private fun initNavBar(navbar: NavBar) {
        navbar.setBackButton()
        navbar.setTitle(t("Flight_Information"));
        navbar.setElevation(true)
    }

    private fun initPager() {
        findViewById<ViewPager>(R.id.pager).let {
            it.adapter = FlightsPagerAdapter(this@FlightActivity.supportFragmentManager)
            it.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // Any scroll state change, including the start of a swipe, hides the soft keyboard
                // so it does not stay over the next page.
                override fun onPageScrollStateChanged(state: Int) {
                    currentFocus?.let {
                        if (it is EditText) {
                            // Makes the parent focusable in touch mode so clearFocus can move
                            // focus off the EditText rather than straight back onto it.
                            it.parent.let { if (it is ViewGroup) it.isFocusableInTouchMode = true }
                            it.clearFocus();
                            val inputMethodManager = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
                        } else {
                            // Other focused views keep their focus, but the keyboard is still
                            // hidden.
                            val inputMethodManager = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
                        }
                    }
                }
            })
        }
        this.findViewById<SlidingTabLayout>(R.id.tabRow).let {
            // Position 0 is Departures and every other position is Arrivals, each with its own
            // plane icon.
            it.setAdditionalSetupListener { view, tabTitleView, position ->
                if (position == 0) {
                    setTabTitle(t("Departures").toUpperCase(), R.drawable.ic_plane_departures, tabTitleView)
                } else {
                    setTabTitle(t("Arrivals").toUpperCase(), R.drawable.ic_plane_arrivals, tabTitleView)
                }
            }
            it.setViewPager(this@FlightActivity.findViewById<ViewPager>(R.id.pager))
            it.setBackgroundColor(Color.WHITE)
            it.setTextColor(Color.BLACK)
            it.setSelectedIndicatorColors(Color.BLACK)
            it.setPageSelectedListener(onPageSelected)
            it.distributeEvenlyIfFits()
        }
        this.findViewById<SlidingTabLayout>(R.id.tabRow).setElevation(true)
    }


    /**
     * Builds text such as "icon  DEPARTURES", where the four placeholder characters "icon" are
     * drawn as the image instead.
     */
    private fun setTabTitle(title: String, icon: Int, tabTitleView: TextView) {
        // Cleared so the spanned text appears as built, with no transformation applied over it.
        tabTitleView.transformationMethod = null

        // definir icone e texto
        val ssb = SpannableStringBuilder()
        // The image's bottom sits on the text baseline.
        val img = ImageSpan(this, icon, ImageSpan.ALIGN_BASELINE)
        val start = ssb.length
        ssb.append("icon")
        // INCLUSIVE_EXCLUSIVE means text inserted at the start would join the span, while the
        // title appended after it does not.
        ssb.setSpan(img, start, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.append("  $title")

        // Sets an immutable copy of the builder's text and spans.
        tabTitleView.text = SpannedString(ssb)
    }

    companion object {
        /**
         * Tag used for the warning logged when a fetch fails.
         */
        private val TAG = FlightActivity::class.java.simpleName
    }
}
