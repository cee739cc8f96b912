/*
 * Builds the entity's home-style screen as a list of sections for NewHomeAdapter: a header logo,
 * the first menu group, an optional ad, hotel and generic groups, brand locations, and a footer.
 * onCreate seeds the last known location, builds the RecyclerView and data, and then reruns
 * setData on each later language change until destroy. When the GDPR check succeeds, it refreshes
 * the stored location and signals locationPermissionOk. Hotels come from the entity's members and
 * are sorted by distance when myLocation is set at build time. Logging on the Rx chains is added
 * only when canLog allows it.
 */
package com.zalletra.newGroupMembers

import com.zalletra.services.Entity
import pt.beware.common.Localization
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.centerViewGroupContentsIfPossiblePreDraw
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.extensions.splitWhen
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UnitUtils
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.t
import com.zalletra.common.LocationManager
import com.zalletra.common.PreCachingLinearLayoutManager
import com.zalletra.common.ShortcutAdapter
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.guest.GuestHelper
import com.zalletra.home.HomeMenuItem
import com.zalletra.home.HomeMenuItemBuilder
import com.zalletra.home.checkOpenGDPR
import com.zalletra.home.v2.NewHomeAdapter
import com.zalletra.home.v2.NewHomeMenuSection
import com.zalletra.newGroupMembers.Objects.HotelItem
import com.zalletra.screens.model.ScreenType
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeoutException
import kotlin.math.roundToInt

/**
 * Works on a nullable receiver. A null Entity or a null memberChangeLabel is still passed to
 * Localization.ttf together with the key and the English fallback.
 */
fun Entity?.changeMemberLabel(): String =
    Localization.ttf(this?.memberChangeLabel, "Label_wdaa_home_change_member", "CHANGE PARTNER")

class NewChooseGroupMemberActivity : AppCompatActivity() {
    companion object {
        private val TAG = NewChooseGroupMemberActivity::class.java.simpleName

        /**
         * Notes in the log whether the subscription happened on the main thread.
         */
        private fun logSubscribe(tag: String, msg: String) {
            Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
        }

        /**
         * Unrolls a CompositeException so each inner error is logged with its stack trace; any
         * other error is logged once.
         */
        private fun logError(tag: String, msg: String, e: Throwable) {
            if (e is CompositeException) {
                Log.w(tag, "$msg: error: ${e.message}")
                e.exceptions.forEach { Log.w(tag, "  \\--> $msg: error ${it.message}", it) }
            } else {
                Log.w(tag, "$msg: error: $e", e)
            }
        }
    }

    var myLocation: Location? = null
    private lateinit var rv_mainList: RecyclerView
    val locationPermissionOk: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    // Read once when the activity is constructed and reused by getHotels, setupAdapter and the
    // footer.
    private val entity = EntityRepository.getEntity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Seeds myLocation before setData, so the first hotel list can already be sorted by
        // distance.
        getMyLocation(LocationManager.manager.lastLocation)
        refreshShortcuts()
        initUI()
        setData()
        listenForLanguageChanges()
        // The GDPR check starts after the first render. A success updates myLocation and emits
        // true, but only a later setData rebuilds the list with it.
        var gdpr = checkOpenGDPR(this)
            .doOnSuccess { success ->
                if (success) {
                    getMyLocation(LocationManager.manager.lastLocation)
                    locationPermissionOk.onNext(true)
                }
            }
        if (canLog) {
            gdpr = gdpr.doOnSubscribe { logSubscribe(TAG, "Error GDPR") }
        }
        if (canLog) {
            gdpr = gdpr.doOnDispose { Log.v(TAG, "Error GDPR [Disposed]") }
        }
        // Success values are ignored; only errors are logged.
        gdpr.subscribe(Functions.emptyConsumer(), { err -> logError(TAG, "Error GDPR", err) })
    }

    override fun onResume() {
        super.onResume()
        StatisticConstants.analytics.screen(this, "NEW_CHOOSE_GROUP_MEMBER")
    }

    private fun listenForLanguageChanges() {
        // skip(1) ignores the first emission, so only later values trigger refreshShortcuts and
        // setData. bindUntilEvent ends the stream at ON_DESTROY, which reaches the completion
        // callback.
        var languageChanges = AppObservables.currentLanguage
            .skip(1)
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .distinctUntilChanged()
            .doOnNext { refreshShortcuts(); setData() }
        if (canLog) {
            languageChanges = languageChanges.doOnSubscribe { logSubscribe(TAG, "Language Change Listener") }
        }
        languageChanges.subscribe({ Log.d(TAG, "Language Change Listener: $it") },
                                  { logError(TAG, "Language Change Listener", it) },
                                  { Log.d(TAG, "Language Change Listener: completed") })
    }

    private fun getMyLocation(locationCoords: Location?) {
        myLocation = locationCoords
    }

    private fun initUI() {
        setContentView(R.layout.new_members_group_main)
        rv_mainList = findViewById<RecyclerView>(R.id.rv_main).apply {
            layoutManager = PreCachingLinearLayoutManager(this@NewChooseGroupMemberActivity)
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            scrollBarSize = (2 * ImageUtils.density).roundToInt()
        }
    }

    fun refreshShortcuts() = runOnUiThread {
    }


    // ---------------------------------------

    fun setData() {

        // getWithEntityScreens supplies the flat menu that setupAdapter splits into sections.
        val builder = HomeMenuItemBuilder(this)
        val menu: List<HomeMenuItem> = builder.getWithEntityScreens()

        setupAdapter(menu)
    }

    private fun setupAdapter(menu: List<HomeMenuItem>) {
        // A configuration must exist; the non-null assertion throws otherwise.
        val config = ConfigurationManager.getConfiguration()!!

        val items = mutableListOf<NewHomeMenuSection>()

        // Logotipo
        val duration = CFDuration(1, 13)
        // Blocks the calling thread until EntityConfig reports Loaded or the timeout passes.
        // Because of onErrorComplete, a timeout or any other error gives null, and the header then
        // falls back to config.logoBC.
        val loaded = EntityConfig.status
            .mapNotNull { it as? EntityConfig.Status.Loaded }
            .firstOrError()
            .timeout(duration.getLongValue(), duration.asTimeUnit)
            .onErrorResumeNext(Function { t: Throwable ->
                val error = if (t is TimeoutException) {
                    // In a timeout message, "The source" is replaced with the EntityConfig tag and
                    // ".blockingGet". The error is still swallowed by onErrorComplete further
                    // down.
                    TimeoutException(t.message!!.replaceFirst("The source", "${EntityConfig.TAG}.blockingGet"))
                } else {
                    t
                }
                Single.error<EntityConfig.Status.Loaded>(error)
            })
            .toMaybe()
            .onErrorComplete()
            .blockingGet()
        val logo: String? = loaded?.settings?.appConfig?.logo?.url
        // With a remote logo URL the header gets -1 as its second argument. Otherwise
        // config.logoBC must be non-null, and the current theme's background colour is passed
        // instead.
        items.add(if (logo != null) NewHomeMenuSection.HeaderGroupMembers(logo, -1)
                  else NewHomeMenuSection.HeaderGroupMembers(config.logoBC!!, AppObservables.currentTheme.bgColor))

        // The predicate marks items that have a non-blank header or the GROUPMEMBERS type. The
        // groups that come back are treated as sections.
        val sectionedItems = menu.splitWhen { !it.headerText.isNullOrBlank() || it.screenType == ScreenType.GROUPMEMBERS }

        // The first group becomes an Entity section headed by its first item's text, and the
        // remaining groups go on as group. An empty split gives an empty group and no Entity
        // section.
        val group = sectionedItems.takeIf { it.isNotEmpty() }?.let {
            items.add(NewHomeMenuSection.Entity(it[0][0].headerText.orEmpty(), it[0]))
            it.drop(1)
        }.orEmpty()

        // Anúncio
        if (GuestHelper.get().hasAds()) {
            items.add(NewHomeMenuSection.SmallAd())
        }

        // Hotéis
        group.forEach { hotels ->
            if (hotels.first().screenType == ScreenType.GROUPMEMBERS) {
                items.add(NewHomeMenuSection.Hotels(hotels.first().headerText.orEmpty(), getHotels()))
                hotels.drop(1).let {
                    if (it.isNotEmpty()) {
                        items += NewHomeMenuSection.Generic(it.first().headerText.orEmpty(), it)
                    }
                }
            } else {
                items += NewHomeMenuSection.Generic(hotels.first().headerText.orEmpty(), hotels)
            }
        }

        // Hotéis
        if (menu.none { it.screenType == ScreenType.GROUPMEMBERS }) {
            items.add(NewHomeMenuSection.Hotels(t("OUR_HOTELS").orEmpty(), getHotels()))
        }

        // Resto do Brand
        EntityRepository.getLocations(entity!!).takeIf { it.isNotEmpty() }?.let { items.add(NewHomeMenuSection.EntitiesByCity(it)) }

        val changeMember = config.canChangeMember()

        // Gives the same text that changeMemberLabel produces for this entity.
        val buttonText = Localization.ttf(entity?.memberChangeLabel, "Label_wdaa_home_change_member", "CHANGE PARTNER")

        // The footer is always the last section.
        items.add(NewHomeMenuSection.Footer(changeMember, buttonText, true, entity.hasBrand(), null))
        rv_mainList.adapter = NewHomeAdapter(this, items)
    }

    /**
     * Membros da entidade como hotéis; com localização conhecida, ordenados por distância.
     */
    private fun getHotels(): List<HotelItem> {
        // Missing or empty members give an empty list. Without a location, the member order is
        // kept and the distance text is empty. With a location, computeDistance runs on each
        // member before the list is sorted nearest first. The distance is then formatted by
        // UnitUtils, whose result must be non-null.
        return entity?.entityMembers?.takeIf { it.isNotEmpty() }?.let { members ->
            val location = myLocation
            if (location == null) {
                members.map { HotelItem(it.entityName, it.multimedia, null, "", "", it) }
            } else {
                members.asSequence()
                    .onEach { computeDistance(location, it) }
                    .sortedBy { it.distance }
                    .map { HotelItem(it.entityName, it.multimedia, null, "", UnitUtils.stringForDistance(it.distance)!!, it) }
                    .toList()
            }
        }.orEmpty()
    }




    // Inflated without a parent on first access, with a ShortcutAdapter over an empty shortcut
    // stream.
    val shortcutsView: RecyclerView by lazy {
        val shortcutsAdapter = ShortcutAdapter(this, Observable.empty())
        (LayoutInflater.from(this).inflate(R.layout.shortcuts_recycler_view, null, false) as RecyclerView)
            .apply {
                adapter = shortcutsAdapter
                centerViewGroupContentsIfPossiblePreDraw()
            }
    }


}
