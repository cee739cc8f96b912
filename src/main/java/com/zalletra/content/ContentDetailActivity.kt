/*
 * Shows the detail screen for one content item passed in the launching intent. onCreate waits for
 * both the fragment's init task and a background load of the item, then display fills the fragment
 * with audio, description, list, map options, footer buttons and a favourite or icon header
 * button, and starts the gallery and subtitle loads. The content field is set only by loadData's
 * UI-thread continuation, and display, onCreate and startActivity force-unwrap it, so they need
 * that load to have succeeded. While building default footer buttons, the calling thread blocks
 * until entity settings load or a timeout passes.
 */
package com.zalletra.content

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.TextView

import bolts.Continuation
import bolts.Task

import com.renleren.common.CFActivity
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.MSDrawable
import com.renleren.common.utils.TaskUtils
import com.renleren.common.utils.UIL
import com.renleren.common.utils.uris.CityMapper
import com.renleren.common.utils.uris.Uber
import com.zalletra.BuildConfig
import com.zalletra.R
import com.zalletra.app.EntityConfig
import com.zalletra.common.Analytics
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.guest.AppInfo
import com.zalletra.guest.GuestHelper
import com.zalletra.requests.BookingUiHelper
import com.zalletra.services.EntityRepository
import com.jwetherell.augmented_reality.activity.AugmentedReality

import io.reactivex.Single

import java.util.ArrayList
import java.util.concurrent.TimeoutException

import org.koin.android.ext.android.inject

import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Requestable
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

class ContentDetailActivity : CFActivity() {

    /**
     * Resolved on first use, after setContentView has inflated the layout; if the lookup finds
     * nothing, the cast to a non-null type throws.
     */
    private val fragment: ContentDetailFragment by lazy { supportFragmentManager.findFragmentById(R.id.fragment) as ContentDetailFragment }
    /**
     * Stays null until loadData's continuation stores the item read from the intent.
     */
    internal var content: Content<*>? = null
    private val analytics: Analytics by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.content_detail_fragment)

        val loadContent = loadData()
        // display runs only when both tasks succeed, since onSuccess skips a faulted input; any
        // error is just logged, and the task display returns is not awaited.
        Task.whenAll(listOf(fragment.initTask, loadContent))
                .onSuccess({
                    display(content!!)

                    content!!.let {
                        if (it.isRequestable) {
                            StatisticConstants.RequestsMarketplace.openScreenWithRequest(content!!.fullAnalyticsLabel)
                        }
                    }

                }, Task.UI_THREAD_EXECUTOR).continueWith { TaskUtils.logTaskError(it!!) }
    }

    private fun loadData(): Task<*> {
        // The item is read from the intent off the main thread, and the continuation then runs on
        // the UI thread.
        return Task.callInBackground<Content<*>>({ PlaceIntentBuilder.getContentFromIntent(intent) })
                .continueWith(Continuation<Content<*>, Any> {
                    // Finishing and rethrowing faults this task, so the whenAll in onCreate fails
                    // and display never runs.
                    if (it.isFaulted) {
                        finish()
                        throw it.error!!
                    }

                    content = it.result

                    // Analytics failures are logged and swallowed so the item still displays; the
                    // toast appears only when allowCustomerSet is set or on a demo device.
                    try {

                        content!!.statisticSelect()
                        analytics.screen(this, content!!.screenAnalytics())
                    } catch (e: Exception) {
                        Log.w(TAG, "Error sending analytics for $content", e)
                        if (BuildConfig.allowCustomerSet || GuestHelper.get().demoDevice) {
                            CodeUtils.toast("Analytics Error!")
                        }
                    }

                    Log.i(TAG, "Detailing Content: $content")

                    null
                }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Steps run in order because setAdapter decides on a divider from the description text, so
     * addDescription must come before createAndSetAdapter. The returned task completes once the
     * gallery, point subtitle and extra subtitles have all finished.
     */
    private fun display(content: Content<*>): Task<Void> {
        val name = content.name
        val description = content.description

        title = name

        if (content.canPlayAudio()) {
            val link = content.audio
            if (link != null) {
                fragment.addPlayAudio(link)
            }
        }

        if (description.length > 0) {
            fragment.addDescription(description)
        }

        fragment.apply {
            createAndSetAdapter(content)

            displayMapStuff(content)

            displayFooterButtons(content)

            placeHeaderView!!.apply {
                if (content.isFavoritable) {
                    val headerButton = fragment.setupNavBarRightButton()

                    // One listener serves both the header button and the nav-bar button, so both
                    // follow the toggle: with isFavorite false, a click sets it true and selects
                    // both buttons.
                    val favClick = View.OnClickListener {
                        val favorite = !content.isFavorite
                        content.isFavorite = favorite
                        button.isSelected = favorite
                        headerButton.isSelected = favorite
                    }

                    val drawableBuilder = MSDrawable(this@ContentDetailActivity.resources).normalRes(R.drawable.tab_icon_fav).selectedRes(R.drawable.tab_icon_fav_filled)
                    val drawable: MSDrawable
                    // On versions below Lollipop a second builder is made, so the nav-bar drawable
                    // does not come from the builder used by the header button.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        drawable = MSDrawable(this@ContentDetailActivity.resources).normalRes(R.drawable.tab_icon_fav).selectedRes(R.drawable.tab_icon_fav_filled)
                    } else drawable = drawableBuilder

                    setButton(drawableBuilder.build(), favClick)
                    button.isSelected = content.isFavorite

                    val imageDrawable = drawable.build()
                    headerButton.setImageDrawable(imageDrawable)
                    headerButton.isSelected = content.isFavorite
                    headerButton.setOnClickListener(favClick)
                } else {
                    // Non-favouritable items show their icon in the header button, or hide it when
                    // there is no icon; the cast throws if that button is not an ImageView.
                    val icon = content.icon
                    if (icon == null) {
                        hideButton()
                    } else {
                        UIL.displayImage(icon, button as ImageView)
                    }
                }

            }
        }

        return Task.whenAll(listOf(
                displayGallery(content),
                displayPointSubtitle(content),
                displayOtherSubtitles(content)))
    }

    /**
     * The ratio is set at once, before the image URLs arrive; if the URL task fails, setupGallery
     * is skipped and the returned task fails.
     */
    private fun displayGallery(content: Content<*>): Task<*> {
        content.galleryRatio?.let {
            fragment.galleryRatio = it
        }

        return content.imageUrls.onSuccess({
            fragment.setupGallery(it.result)
            null
        }, Task.UI_THREAD_EXECUTOR)
    }

    private fun displayMapStuff(content: Content<*>): Unit {
        val mapOptions = content.getMapOptions(this)
        fragment.mapOptions = mapOptions
    }

    /**
     * Requestable content must wrap a Requestable original, otherwise error throws
     * IllegalStateException; the fragment's book button is configured and returned, or null for
     * non-requestable content.
     */
    private fun getRequestButton(content: Content<*>): Button? {
        if (content.isRequestable) {
            val original = (content.original as? Requestable)
                    ?: error("Setup of Request button for this content type is not implemented")

            val bookBtn = fragment.bookBtn
            BookingUiHelper(this).initBookingButton(bookBtn, original, content.fullAnalyticsLabel)
            return bookBtn
        }
        return null
    }

    private fun displayPointSubtitle(content: Content<*>): Task<Unit> {
        // Sets the header's point subtitle once the subtitle task succeeds; a failed task leaves
        // the header unchanged.
        return content.pointSubtitle.onSuccess({ task -> fragment.placeHeaderView!!.setPointSubtitle(task.result); Unit })
    }

    /**
     * Custom footer buttons from the item replace the whole default set, and the early return also
     * skips adding the permanent request button at the end.
     */
    private fun displayFooterButtons(content: Content<*>) {
        val footerButtons = content.getFooterButtons(this)
        if (footerButtons != null) {
            fragment.addFooterViews(footerButtons)
            return
        } else {
            val views = ArrayList<View>()

            content.url?.let { ContentDetailFragment.createSiteButton(this, it, content)?.let { views.add(it) } }

            // Only the first map point is used, and only when it has a location, which the
            // force-unwraps below rely on.
            content.getMapOptions(this)?.points?.firstOrNull()?.let {
                if (it.hasLocation()) {
                    val loc = CFLocation(it.itemLatitude!!, it.itemLongitude!!)
                    val original = content.original

                    // Wait for the loaded entity settings, giving up after the timeout
                    val tag = EntityConfig.TAG
                    val duration = CFDuration(1, 13)
                    // Takes the first Loaded status and waits at most the given duration; a
                    // timeout message is reworded to name the tag, then toMaybe and
                    // onErrorComplete turn any error, timeout included, into an empty result, so
                    // loaded is null. blockingGet holds the thread, which here is the UI thread
                    // that display runs on.
                    val loaded = EntityConfig.status
                            .mapNotNull { status -> status as? EntityConfig.Status.Loaded }
                            .firstOrError()
                            .timeout(duration.getLongValue(), duration.asTimeUnit)
                            .onErrorResumeNext { t: Throwable ->
                                Single.error<EntityConfig.Status.Loaded>(
                                        if (t is TimeoutException) TimeoutException(t.message!!.replaceFirst("The source", "$tag.blockingGet")) else t)
                            }
                            .toMaybe().onErrorComplete().blockingGet()

                    // With no loaded settings the map is empty, so AR and navigation buttons stay
                    // enabled.
                    val arSetting = loaded?.settings?.additionalConfigs ?: mapOf()

                    // if AR is disabled by entity settings
                    val disableAr = arSetting.containsKey("disable_ar")

                    // Only the key's presence counts: a value of "false" under disable_ar still
                    // hides both the AR button and all navigation buttons.
                    if (!disableAr) {
                        // The AR button is added only for Point originals on devices
                        // AugmentedReality reports as compatible.
                        if (original is Point && AugmentedReality.isDeviceCompatible(this)) {
                            views.add(ContentDetailFragment.createARButton(this, original))
                        }

                        views.addAll(getNavigationViews(this, loc, content.name, content))
                    }
                }
            }

            fragment.addFooterViews(views)
        }

        getRequestButton(content)?.let {
            fragment.addPermanentFooterView(it)
        }
    }

    /**
     * Each pair becomes one header subtitle on the UI thread; a null result adds none.
     */
    private fun displayOtherSubtitles(content: Content<*>): Task<Unit?> {
        return content.additionalSubtitles().onSuccess({ task ->
            task.result?.forEach { (first, second) ->
                fragment.placeHeaderView!!.addSubtitle(first, second)
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    private fun createAndSetAdapter(content: Content<*>) {
        val adapter = content.getAdapter(this)
        setAdapter(adapter)
    }

    /**
     * An empty adapter is treated like null. A divider header goes above the list only when the
     * adapter has items and the description view already shows text, and item clicks are always
     * cleared.
     */
    private fun setAdapter(adapter: ListAdapter?) {
        var adapter = adapter
        if (adapter == null || adapter.isEmpty) {
            adapter = null
        }

        if (adapter != null) {
            val desc = fragment.descriptionView
            if (desc.text.isNotEmpty()) {
                fragment.addHeaderView(ContentDetailFragment.createDivider(this))
            }
        }
        fragment.setAdapter(adapter)
        fragment.setOnItemClickListener(null)
    }

    /**
     * Mirrors every title change, including the one in display, onto the fragment.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        fragment.title = title
    }

    override fun onBackPressed() {
        // The fragment handles back first; the activity closes only if the fragment declines.
        if (!fragment.handleOnBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        // Sends the screen event again on each start once content is loaded, and skips it while
        // content is null or has no screen name.
        content?.let { it.screenAnalytics()?.let { screen -> analytics.screen(this, screen) } }
    }

    /**
     * Views whose application id extra equals this package are text links clicked in this app, so
     * the item is told about the link first and the intent is then still started as usual. Such a
     * click before content loads would throw.
     */
    override fun startActivity(intent: Intent) {

        // Intercept outgoing intents of TextLinks.
        if (intent.action == Intent.ACTION_VIEW) {
            val pkg = intent.getStringExtra("com.android.browser.application_id");
            if (applicationContext.packageName == pkg) {
                val url = intent.data
                content!!.onTextLinkClicked(url!!)
            }
        }

        super.startActivity(intent)
    }

    companion object {

        @JvmStatic
        fun getNavigationViews(context: Context, location: Location, name: String, analyticsContent: Content<*>): MutableList<TextView> {
            val views = ArrayList<TextView>()

            val hasUber by lazy { AppInfo.isInstalled(Uber.PKG) }
            val hasCabify by lazy { AppInfo.isInstalled("com.cabify.rider") }
            val hasCityMapper by lazy { AppInfo.isInstalled(CityMapper.PKG) }

            ContentDetailFragment.createGMapsButton(context, location, analyticsContent)?.let {
                views.add(it)
            }

            EntityRepository.getEntity()!!.let { entity ->

                if (entity.isUberActive) {
                    addUber(views, context, location, name, analyticsContent)
                }

                if (entity.isCabifyActive) {
                    addCabify(views, context, location, name, analyticsContent)
                }

                if (entity.isCityMapperActive) {
                    addCityMapper(views, context, location, name, analyticsContent)
                }

                addWaze(views, context, location, name, analyticsContent)

            }
            return views
        }

        /**
         * Each helper appends its button only when the fragment's creator returns one, so the list
         * can end up shorter than the number of providers tried.
         */
        private fun addUber(views: MutableList<TextView>,
                            context: Context,
                            loc: Location,
                            name: String,
                            content: Content<*>?): Unit {
            ContentDetailFragment.createUberButton(context, loc, name, content)?.let { views.add(it) }
        }

        private fun addCabify(views: MutableList<TextView>,
                              context: Context,
                              loc: Location,
                              name: String,
                              content: Content<*>?): Unit {
            ContentDetailFragment.createCabifyButton(context, loc, name, content)?.let { views.add(it) }
        }

        private fun addCityMapper(views: MutableList<TextView>,
                                  context: Context,
                                  loc: Location,
                                  name: String,
                                  content: Content<*>?): Unit {
            ContentDetailFragment.createCityMapperButton(context, loc, name, content)?.let { views.add(it) }
        }

        private fun addWaze(views: MutableList<TextView>,
                            context: Context,
                            loc: Location,
                            name: String,
                            content: Content<*>?): Unit {
            ContentDetailFragment.createWazeButton(context, loc, name, content)?.let { views.add(it) }
        }
    }

}
