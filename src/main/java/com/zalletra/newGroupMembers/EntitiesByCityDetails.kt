/*
 * Shows the entity members passed in the launching intent, with the city name from the same extras
 * as the title. The order in onCreate matters: initUI sets up the RecyclerView, getEntities reads
 * the members and sorts them by distance when a last location is known, and setAdapter needs both.
 * startLocationUpdates then waits for fine-location permission. Once it is granted, it passes
 * LocationManager's last location to the adapter. The subscription lives in a CompositeDisposable
 * that is cleared in onDestroy.
 */
package com.zalletra.newGroupMembers

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.NavBar
import com.zalletra.common.LocationManager
import com.zalletra.common.PreCachingLinearLayoutManager
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.entity.EntityMember
import com.zalletra.newGroupMembers.Adapters.EntitiesByCityDetailsAdapter
import com.zalletra.news.SpanDecoration
import com.zalletra.setElevation
import com.jakewharton.rx.replayingShare
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.roundToInt
import xyz.norronex.rxplayservices.locationservices.RxFusedLocationApi

class EntitiesByCityDetails: AppCompatActivity() {

    private lateinit var rv_mainList : RecyclerView
    private lateinit var entitiesList: List<EntityMember>

    /**
     * Created on first access, which happens through locationPermission inside
     * startLocationUpdates during onCreate.
     */
    private val rxPermissions by lazy { RxPermissions(this) }
    private val locationPermission: Observable<Boolean> by lazy {
        // replayingShare shares one request among concurrent subscribers and hands the last result
        // to later ones.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).replayingShare()
    }

    val locationApi: RxFusedLocationApi by lazy { RxFusedLocationApi(this) }
    private val permissionDisposable = CompositeDisposable()

    val locationPermissionOk: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        getEntities()
        setAdapter()
        startLocationUpdates()
    }

    override fun onResume() {
        super.onResume()
        StatisticConstants.analytics.screen(this, "ENTITIES_BY_CITY_DETAILS")
    }

    private fun startLocationUpdates() {
        val tag = "Error updating location"
        val msg = "update location"
        // Only a granted result passes the filter, and firstOrError turns it into a Single. If the
        // request completes without a grant, the Single errors and the error consumer logs it.
        var single = locationPermission.filter { it }.firstOrError()
                .doOnSuccess {
                    if (it == null) {
                        Log.v("nope")
                    } else {
                        Log.v("Location! $it")
                        // The adapter is told only when LocationManager already holds a location;
                        // a null last location passes nothing on.
                        LocationManager.manager.lastLocation?.let { location ->
                            (rv_mainList.adapter as EntitiesByCityDetailsAdapter).onLocationChanged(location)
                        }
                    }
                }
        // Subscribe and dispose logging is attached only when canLog is set, which is why the
        // chain is reassigned step by step.
        if (canLog) single = single.doOnSubscribe { Log.v(tag, msg + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "") }
        if (canLog) single = single.doOnDispose { Log.v(tag, msg + " [Disposed]") }
        // Success is ignored because the work happens in doOnSuccess. A CompositeException is
        // unrolled so that each inner cause is logged with its own stack trace.
        permissionDisposable += single.subscribe(Functions.emptyConsumer(), Consumer { error: Throwable ->
            if (error is CompositeException) {
                Log.w(tag, msg + ": error: " + error.message)
                error.exceptions.forEach { Log.w(tag, "  \\--> $msg: error ${it.message}", it) }
            } else {
                Log.w(tag, msg + ": error: " + error, error)
            }
        })
    }

    private fun setAdapter() {
        rv_mainList.adapter = EntitiesByCityDetailsAdapter(entitiesList, this)
        // The first argument is 10 scaled by screen density and rounded. For example, a density of
        // 2.625 gives 26.25, which rounds to 26.
        rv_mainList.addItemDecoration(SpanDecoration((10 * ImageUtils.density).roundToInt(), false))
    }

    private fun getEntities() {
        // The intent must carry extras with an ENTITIES value. The cast checks only that it is a
        // List, not the element type.
        val bundle = intent.extras!!
        entitiesList = bundle.get("ENTITIES") as List<EntityMember>
        //Sort entities by closer to user.
        val myLocation = AppObservables.system.lastLocation
        myLocation?.let {
            // onEach sets each member's distance before sortedBy reads it, so the nearest come
            // first. Without a last location, the intent's order is kept.
            entitiesList = entitiesList.asSequence().onEach { entityList ->
                entityList.setDistanceTo(CFLocation(it.latitude,it.longitude))
            }.sortedBy { entity -> entity.distance }.toList()
        }
    }

    private fun initUI() {
        setContentView(R.layout.entities_by_city_details)

        rv_mainList = findViewById<RecyclerView>(R.id.rv_main).apply {
            layoutManager = PreCachingLinearLayoutManager(this@EntitiesByCityDetails)
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            // The scrollbar thickness is 2 scaled by density, for example 6 at density 3.0.
            scrollBarSize = ((2 * ImageUtils.density).roundToInt())
        }


        val navbar: NavBar = findViewById(R.id.navbar)
        initNavbar(navbar)
    }

    private fun initNavbar(navbar: NavBar) {
        val bundle = intent.extras!!
        // NAME must be present as a String extra; it becomes the navbar title.
        val cityName = bundle.get("NAME") as String

        navbar.setBackButton()
        navbar.setTitle(cityName)
        navbar.setElevation(true)
        navbar.showRightButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the pending permission Single, so its callbacks no longer reach the
        // adapter after destruction.
        permissionDisposable.clear()
    }
}
