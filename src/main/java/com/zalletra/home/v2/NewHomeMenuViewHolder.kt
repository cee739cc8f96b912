/*
 * Builds the rows of the home menu list, and of the group-member chooser, from typed
 * NewHomeMenuSection items. The companion factory maps an integer view type to a concrete holder,
 * inflating or building its root view and giving it full-width list layout params with a fixed or
 * wrap-content height. Each holder's bind fills its views from one section subtype and wires taps
 * to Intents, analytics events or check-in gating. Header, membership and hotels holders collect
 * Rx subscriptions in a CompositeDisposable that only unbind clears, so bind and unbind must
 * alternate. Several holders cast their context to HomeActivity, NewChooseGroupMemberActivity or
 * AppCompatActivity, so they only work inside those hosts.
 */
package com.zalletra.home.v2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ShrinkTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.parseAsHtml
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cantrowitz.rxbroadcast.RxBroadcast
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.centerViewGroupContentsIfPossible
import com.renleren.common.extensions.centerViewGroupContentsIfPossiblePreDraw
import com.renleren.common.extensions.debugLog
import com.renleren.common.extensions.gone
import com.renleren.common.extensions.lpHeight
import com.renleren.common.extensions.measureHeight
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.ViewUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.zalletra.R
import com.zalletra.ads.AdScreen
import com.zalletra.ads.SmallAdView
import com.zalletra.ads.StandardAdView
import com.zalletra.ads.WrapperAdView
import com.zalletra.api.ApiApiInterface
import com.zalletra.app.AppObservables
import com.zalletra.app.EntitySettingsRepository
import com.zalletra.app.GlideApp
import com.zalletra.app.LocationObservable
import com.zalletra.app.Router
import com.zalletra.app.t
import com.zalletra.changelocation.ChangeLocationInteractor
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinpestana.CheckinPestanaDialogActivity
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.common.CheckinHelper
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.utils.Utils
import com.zalletra.concierge.views.ConciergeView
import com.zalletra.content.EntityDetailActivity
import com.zalletra.flutterModule.FlutterIntegrationInterface
import com.zalletra.guestuapi.DeviceApiClient
import com.zalletra.home.Holder
import com.zalletra.home.HomeActivity
import com.zalletra.home.HomeMenuItem
import com.zalletra.load
import com.zalletra.membership.MembershipRepositoryInterface
import com.zalletra.newGroupMembers.EntitiesByCityDetails
import com.zalletra.newGroupMembers.NewChooseGroupMemberActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.ScreenType
import com.zalletra.screens.model.ScreenType.*
import com.zalletra.services.Location
import com.zalletra.settings.SettingsActivity
import com.zalletra.settings.SettingsAdapter
import com.zalletra.util.TimeUtils
import com.zalletra.weather.MeteoHelper
import com.jakewharton.rxbinding3.widget.textChanges
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import java.io.Serializable
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.koin.standalone.KoinComponent
import org.koin.standalone.StandAloneContext
import org.koin.standalone.get
import org.koin.standalone.inject

/**
 * Base of every menu row; the type parameter ties each holder to the NewHomeMenuSection subtype
 * its bind accepts, so an adapter can only pass the matching item.
 */
sealed class NewHomeMenuViewHolder<T : NewHomeMenuSection>(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        private val TAG = NewHomeMenuViewHolder::class.java.simpleName

        /**
         * Maps view type 0 to 12 to a holder, and any other number throws NotImplementedError.
         * Types 2, 4 and 5 cast the activity to HomeActivity and type 9 casts it to
         * NewChooseGroupMemberActivity, so calling them from another host throws
         * ClassCastException. For example, type 7 gives an EntitiesByCityVH around an empty
         * LinearLayout that bind fills later.
         */
        fun createViewForType(parent: ViewGroup, type: Int, activity: Activity): NewHomeMenuViewHolder<*> {
            return when (type) {
                0 -> createHeaderVH(activity)
                1 -> createEntityVH(parent)
                2 -> createShortcutsVH(activity as HomeActivity)
                3 -> createGenericVH(parent)
                4 -> createSmallAdVH(activity as HomeActivity)
                5 -> createMediumAdVH(activity as HomeActivity)
                6 -> createFooterVH(parent)
                7 -> createEntitiesByCityVH(parent)
                8 -> createHotelsVH(parent)
                9 -> createShortcutsGroupMembersVH(activity as NewChooseGroupMemberActivity)
                10 -> createHeaderGroupMembersVH(activity)
                11 -> createGenericListLayoutVH(parent)
                12 -> createMembershipStatusBarViewHolder(activity)
                else -> throw NotImplementedError()
            }
        }

        /**
         * Inflated with no parent, so set() must supply the RecyclerView params; the bar is 50
         * density-scaled units tall, for example 150 px at density 3.
         */
        private fun createMembershipStatusBarViewHolder(activity: Activity) =
            activity.layoutInflater.inflate(R.layout.membership_status_bar, null, false).let {
                (it as LinearLayout).set(height = (50 * ImageUtils.density).roundToInt())
                MembershipStatusBarVH(
                    activity,
                    it,
                    it.findViewById(R.id.imageMembershipStatusBar),
                    it.findViewById(R.id.textViewNameMembershipStatusBar),
                    it.findViewById(R.id.textViewScoreMembershipStatusBar),
                    it.findViewById(R.id.textViewNumberMembershipStatusBar),
                    it.findViewById(R.id.textViewLevelMembershipStatusBar)
                )
            }

        /**
         * Same layout sizing as the main header without the logo enlargement: 80 units tall with 5
         * units of top padding, and no weather or concierge widgets.
         */
        private fun createHeaderGroupMembersVH(activity: Activity) =
            activity.layoutInflater.inflate(R.layout.group_members_header, null, false)
                .let {
                    (it as LinearLayout)
                    HeaderGroupMembersVH(
                        it.set(height = (80 * ImageUtils.density).roundToInt(), topPadding = (5 * ImageUtils.density).roundToInt()),
                        imageLogo = it.findViewById<ImageView>(R.id.logo_image)
                    )
                }

        /**
         * Wires the header widgets once at creation; only colours, visibility and live time and
         * weather text are left for bind.
         */
        private fun createHeaderVH(activity: Activity) =
                activity.layoutInflater.inflate(R.layout.new_home_header, null, false)
                        .let {
                            (it as LinearLayout)
                            // Tapping the weather icon or the time text opens the "/weather"
                            // route, and the FlutterIntegrationInterface is looked up from Koin at
                            // click time rather than at creation.
                            val weatherView = it.findViewById<ImageView>(R.id.weather_image).apply {
                                setOnClickListener {
                                    activity.startActivity(StandAloneContext.getKoin().koinContext.get<FlutterIntegrationInterface>().flutterRouteIntent("/weather"))
                                }
                            }
                            val timeTempView = it.findViewById<AppCompatTextView>(R.id.time_temp).apply {
                                // Initial colour from the current theme; bind later overrides it
                                // with the section's foreground colour.
                                setTextColor(AppObservables.currentTheme.mainColor)
                                setOnClickListener {
                                    activity.startActivity(StandAloneContext.getKoin().koinContext.get<FlutterIntegrationInterface>().flutterRouteIntent("/weather"))
                                }
                            }
                            val conciergeView = it.findViewById<ConciergeView>(R.id.guest_assistant).apply {
                                // An empty listener still makes the concierge view clickable while
                                // doing nothing on tap.
                                setClickListener { }
                                updateLayoutParams<LinearLayout.LayoutParams> {
                                    marginStart = (10 * ImageUtils.density).roundToInt()
                                }
                            }

                            // A bigger entity logo pulls the header widgets up
                            if (NewHomeManager.increaseEntityLogo) {
                                weatherView?.apply {
                                    (layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                                            ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) - (25 * ImageUtils.density).roundToInt()
                                }
                                timeTempView?.apply {
                                    (layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                                            ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) - (25 * ImageUtils.density).roundToInt()
                                }
                                conciergeView?.apply {
                                    (layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                                            ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) - (25 * ImageUtils.density).roundToInt()
                                }
                            }

                            // The header is 130 units tall with the enlarged logo and 80
                            // otherwise, which is 260 or 160 px at density 2. Top padding is
                            // always 5 units.
                            HeaderVH(
                                    it.set(height = ((if (NewHomeManager.increaseEntityLogo) 130 else 80) * ImageUtils.density).roundToInt(), topPadding = (5 * ImageUtils.density).roundToInt()),
                                    imageLogo = it.findViewById<ImageView>(R.id.logo_image),
                                    conciergeView = conciergeView,
                                    weatherView = weatherView,
                                    timeTempView = timeTempView
                            )
                        }

        /**
         * createSectionLayout builds the view and calls the given constructor; the result is cast
         * back because the reference only fixes the holder's constructor shape. The entity section
         * is 240 units tall.
         */
        private fun createEntityVH(parent: ViewGroup) =
                createSectionLayout(parent.context, (240 * ImageUtils.density).roundToInt(), ::EntityVH) as EntityVH

        /**
         * Starts as a bare LinearLayout; orientation, layout params and rows are all set in bind.
         */
        private fun createEntitiesByCityVH(parent: ViewGroup) = EntitiesByCityVH(LinearLayout(parent.context))

        /**
         * Hotel sections use the search-box variant of the section layout at 175 units;
         * HotelsVH.bind later resets the real height from its content.
         */
        private fun createHotelsVH(parent: ViewGroup) =
                createSectionLayoutWithSearchbox(parent.context, (175 * ImageUtils.density).roundToInt(), ::HotelsVH) as HotelsVH


        /**
         * Reuses the activity's existing shortcutsView instead of inflating a new one, adds 10
         * units of vertical padding, and defers centering until just before the next draw.
         */
        private fun createShortcutsGroupMembersVH(activityGroupMember: NewChooseGroupMemberActivity) =
                ShortcutsGroupMembersVH(
                        activityGroupMember.shortcutsView.set(height = HomeActivity.shortcutsHeight)
                                .apply {
                                    val padding = (10 * ImageUtils.density).roundToInt()
                                    setPadding(0, padding, 0, padding)
                                }
                                .also { it.centerViewGroupContentsIfPossiblePreDraw() }
                )

        /**
         * Inflates a fresh RecyclerView for the shortcuts with the shared
         * HomeActivity.shortcutsHeight and centers its contents straight away.
         */
        private fun createShortcutsVH(activity: HomeActivity) =
                ShortcutsVH(
                        (LayoutInflater.from(activity).inflate(R.layout.shortcuts_recycler_view, null, false) as RecyclerView)
                                .set(height = HomeActivity.shortcutsHeight)
                                .apply {
                                    val padding = (10 * ImageUtils.density).roundToInt()
                                    setPadding(0, padding, 0, padding)
                                }
                                .also { it.centerViewGroupContentsIfPossible() }
                )

        /**
         * Generic sections start at 175 units; GenericVH.bind replaces this height with the
         * carousel height plus the measured header height.
         */
        private fun createGenericVH(parent: ViewGroup) =
                createSectionLayout(parent.context, (175 * ImageUtils.density).roundToInt(), ::GenericVH) as GenericVH

        /**
         * Rows and orientation are added in bind; the holder itself inflates its single row view
         * in init.
         */
        private fun createGenericListLayoutVH(parent: ViewGroup) =
                GenericListLayoutVH(
                        LinearLayout(parent.context)
                )

        /**
         * Inflated against the parent without attaching, so the footer keeps the layout params
         * from its XML unless bind replaces them.
         */
        private fun createFooterVH(parent: ViewGroup) =
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.new_home_footer, parent, false)
                        .let {
                            (it as ViewGroup)
                            FooterVH(it,
                            it.findViewById<AppCompatTextView>(R.id.line1),
                            it.findViewById<ShrinkTextView>(R.id.other_btn),
                            it.findViewById<AppCompatTextView>(R.id.settings_btn),
                            it.findViewById<TextView>(R.id.powered_by))
                        }

        /**
         * The small ad is wrapped, sized to its content with 10 units of top padding, and recorded
         * in activity.adViews once the holder is created.
         */
        private fun createSmallAdVH(activity: HomeActivity) = SmallAdVH(SmallAdView.wrapped(activity, AdScreen.Home).set(height = ViewGroup.LayoutParams.WRAP_CONTENT, topPadding = (10 * ImageUtils.density).roundToInt())).also { activity.adViews.add(it.view) }

        /**
         * Same sizing and registration as the small ad, using the standard-size ad view.
         */
        private fun createMediumAdVH(activity: HomeActivity) = MediumAdVH(StandardAdView.wrapped(activity, AdScreen.Home).set(height = ViewGroup.LayoutParams.WRAP_CONTENT, topPadding = (10 * ImageUtils.density).roundToInt())).also { activity.adViews.add(it.view) }


        // Gives the view full-width list layout params with the given height and/or replaces its top padding
        private fun <T : View> T.set(height: Int? = null, topPadding: Int? = null): T {
            // The whole layoutParams object is replaced, so any margins the inflated view had are
            // dropped.
            if (height != null) {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height)
            }
            if (topPadding != null) {
                // Only the top padding changes; left, right and bottom padding stay as they were.
                setPadding(paddingLeft, topPadding, paddingRight, paddingBottom)
            }
            return this
        }
    }

    /**
     * Called each time the holder is shown with a new or refreshed section.
     */
    abstract fun bind(item: T)

    /**
     * Default is a no-op; holders that subscribe to streams in bind override it to clear them.
     */
    open fun unbind() = Unit

    /**
     * Shows the member's name and a logo from the membership settings; tapping the bar opens the
     * membership profile route.
     */
    class MembershipStatusBarVH(
        private val activity: Activity,
        private val root: ViewGroup,
        private val logo: ImageView,
        private val name: TextView,
        private val score: TextView,
        private val number: TextView,
        private val level: TextView
    ) : NewHomeMenuViewHolder<NewHomeMenuSection.MembershipStatusBar>(root), KoinComponent {
        private var cardDialogInstance: AlertDialog? = null
        private var savedCardData: String? = null
        private val api by lazy { get<DeviceApiClient>().createService(ApiApiInterface::class.java) }
        /**
         * Resolved from Koin when the holder is constructed, not lazily.
         */
        private val membershipRepo = get<MembershipRepositoryInterface>()
        private val disposables = CompositeDisposable()

        /**
         * The click listener starts the route from LocationObservable.context, not from the
         * activity passed in.
         */
        override fun bind(item: NewHomeMenuSection.MembershipStatusBar) {
            root.setOnClickListener {
                LocationObservable.context.startActivity(StandAloneContext.getKoin().koinContext.get<FlutterIntegrationInterface>().flutterRouteIntent("/membership/profile"))
            }
            name.text = item.name

            // Only the first settings value is taken, so the logo is set once per bind and not
            // updated later. Failures are logged and leave the previous image. The subscription
            // sits in disposables, so unbind cancels a load still in flight.
            disposables += membershipRepo.settings
                .firstOrError()
                .doOnSuccess {
                    setImage(activity, it.statusBarLogoPath, logo)
                }.subscribeBy(
                onError = { Log.w(TAG, "Failed to load membership settings", it) }
            )

        }

        /**
         * Falls back to the bundled logo resource when no URL is set; the value is typed Any
         * because Glide accepts either a String or a resource id.
         */
        private fun setImage(activity: Activity, imageUrl: String?, iv: ImageView) {
            val drawable: Any = imageUrl
                ?: R.drawable.membership_status_bar_logo

            Log.d("membershipdebugtag", "The following Image is going to be shown on Membership statusBar= $drawable")

            // Caches both source and resized data on disk, loads at top priority and skips any
            // transformation, so the image is drawn as decoded.
            GlideApp.with(activity)
                .load(drawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE)
                .dontTransform()
                .into(iv)
        }

        override fun unbind() {
            super.unbind()
            // clear() disposes the current subscriptions but leaves the container usable, so the
            // next bind can add new ones.
            disposables.clear()
        }

    }

    /**
     * Minimal header for the group-member chooser: logo, tap to entity details, and background
     * colour.
     */
    class HeaderGroupMembersVH(
            private val root: ViewGroup,
            private val imageLogo: ImageView
    ) : NewHomeMenuViewHolder<NewHomeMenuSection.HeaderGroupMembers>(root) {
        override fun bind(item: NewHomeMenuSection.HeaderGroupMembers) {
            // Loads the logo from item.logoUrl with the app's Image helper.
            Image.url(item.logoUrl).placeOn(imageLogo)
            imageLogo.setOnClickListener { view ->
                view.context.startActivity(Intent(view.context, EntityDetailActivity::class.java))
            }
            root.setBackgroundColor(item.backgroundColor)
        }
    }

    /**
     * Main home header with logo, concierge, weather icon and a live "time temperature" line.
     */
    class HeaderVH(
            private val root: ViewGroup,
            private val imageLogo: ImageView,
            private val conciergeView: ConciergeView,
            private val weatherView: ImageView,
            private val timeTempView: TextView
    ) : NewHomeMenuViewHolder<NewHomeMenuSection.Header>(root) {
        var disposables = CompositeDisposable()

        /**
         * Lazy, so Glide is tied to the host activity only on first bind; root.context must be an
         * Activity.
         */
        private val glide by lazy { GlideApp.with(root.context as Activity) }

        /**
         * Each time tick (one per minute) becomes a freshly formatted local time. startWith emits
         * at once, so the time shows on subscribe instead of waiting for the next minute. Nothing
         * is registered until bind subscribes.
         */
        private val timeUpdates = RxBroadcast.fromBroadcast(root.context, IntentFilter(Intent.ACTION_TIME_TICK))
                .map { }
                .startWith(Unit)
                .flatMapSingle { TimeUtils.getNewFormattedLocalTime() }

        /**
         * Emits the current weather each time the host activity resumes; a resume with no weather
         * result emits nothing. The chain is cold, so the text and icon subscriptions in bind each
         * make their own MeteoHelper.currentWeather() call. root.context must be an
         * AppCompatActivity.
         */
        private val currentWeather = AndroidLifecycle.createLifecycleProvider(root.context as AppCompatActivity).lifecycle()
            .filter { it == Lifecycle.Event.ON_RESUME }
            .flatMapMaybe {
                MeteoHelper.currentWeather()
            }
            .debugLog(TAG, "currentWeather")

        /**
         * Turns each weather result into display text using its own unit system.
         */
        private val weatherTemp = currentWeather.map {
            Utils.formatTemperature(it.weather.temperature, it.metadata.unitSystem)
        }

        // Portrait logos get no bottom padding
        internal fun adjustPadding(drawable: Drawable?) {
            if (drawable == null) return
            val portrait = drawable.intrinsicWidth < drawable.intrinsicHeight
            (imageLogo.parent as? ViewGroup)?.apply {
                setPadding(
                        paddingLeft,
                        (5 * ImageUtils.density).roundToInt(),
                        paddingRight,
                        (if (portrait) 0 * ImageUtils.density else 5 * ImageUtils.density).roundToInt()
                )
            }
        }

        override fun bind(item: NewHomeMenuSection.Header) {
            // The callback gets the loaded drawable so the logo container's padding can follow its
            // aspect ratio.
            glide.load(item.logoUrl) { adjustPadding(it) }.into(imageLogo)
            imageLogo.setOnClickListener { view ->
                view.context.startActivity(Intent(view.context, EntityDetailActivity::class.java))
            }
            // A long press refreshes the entity settings and returns true so no click follows.
            imageLogo.setOnLongClickListener {
                StandAloneContext.getKoin().koinContext.get<EntitySettingsRepository>().refresh()
                true
            }

            root.setBackgroundColor(item.backgroundColor)
            conciergeView.tint(item.foregroundColor)
            weatherView.setColorFilter(item.foregroundColor)
            timeTempView.setTextColor(item.foregroundColor)
            // Meteo visibility decides both whether the views show and whether any time or weather
            // subscription is made.
            val canShowMeteo = item.canShowMeteo
            weatherView.isVisible = canShowMeteo
            timeTempView.isVisible = canShowMeteo

            if (canShowMeteo) {
                // combineLatest needs a value from each side, so weatherTemp starts with an empty
                // string and the time shows before any weather arrives. The trim drops the
                // trailing space: "10:42" with "" gives "10:42", with "T" gives "10:42 T". Each
                // bind adds another subscription, so unbind has to run between binds.
                disposables += Observables.combineLatest(
                    timeUpdates,
                    weatherTemp.startWith("")
                ) { time, temperature -> "$time $temperature".trim() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { ViewUtils.setVisibleText(timeTempView, it) }
                        .subscribeErrors(TAG, "TimeWeatherText")

                // A result without a new icon sets resource 0, which clears the image.
                disposables += currentWeather
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { weatherView.setImageResource(it.weather.newIcon ?: 0) }
                    .subscribeErrors(TAG, "WeatherIcon")

            }
        }

        override fun unbind() {
            disposables.clear()
        }

        companion object {
            private val TAG = HeaderVH::class.java.simpleName
        }
    }

    /**
     * Horizontal carousel of entity screens under an optional header, sized from the root height
     * fixed at creation.
     */
    class EntityVH(
            val root: ViewGroup,
            private val header: TextView,
            private val recyclerView: RecyclerView
    ) : NewHomeMenuViewHolder<NewHomeMenuSection.Entity>(root) {
        /**
         * Screen width minus the carousel's side padding, taken once at construction. For example,
         * 1080 px with 20 px each side gives 1040.
         */
        private val visibleWidth = with(root.context.resources.displayMetrics) {
            widthPixels - recyclerView.paddingLeft - recyclerView.paddingRight
        }

        /**
         * Stored so a bind with a header can restore the XML margin after a bind without one
         * changed it.
         */
        private val defaultTopMargin = (recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

        override fun bind(item: NewHomeMenuSection.Entity) {
            // With no header text, the header is hidden, the carousel gets a 10 unit top margin,
            // and that 10 units takes the header's place in the height sum.
            if (item.header.isEmpty()) {
                header.visibility = View.GONE
                (recyclerView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = (10 * ImageUtils.density).roundToInt()
                measuredHeight(item, (10 * ImageUtils.density).roundToInt())
            } else {
                header.visibility = View.VISIBLE
                (recyclerView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = defaultTopMargin
                header.text = item.header
                // If the header is already laid out with no layout pending, its measured height is
                // used now. Otherwise a one-shot listener waits for the next layout and removes
                // itself on first call, so it sizes the carousel only once.
                if (ViewCompat.isLaidOut(header) && !header.isLayoutRequested) {
                    measuredHeight(item, header.measuredHeight)
                } else {
                    header.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            v.removeOnLayoutChangeListener(this)
                            measuredHeight(item, header.measuredHeight)
                        }
                    })
                }
            }
        }

        /**
         * The carousel gets the root height minus the header height, for example 480 − 60 = 420
         * px. A single screen fills the width less 10 units, and several screens get 90% each.
         * With width 1040 at density 2 that gives 1020 or 936 px.
         */
        private fun measuredHeight(item: NewHomeMenuSection.Entity, headerHeight: Int) {
            recyclerView.lpHeight = root.lpHeight - headerHeight
            val w: Int = if (item.screens.size == 1) visibleWidth - (10 * ImageUtils.density).roundToInt() else (visibleWidth * 0.9).toInt()
            recyclerView.adapter = HorizontalAdapter(item.screens, w, recyclerView.lpHeight, true)
        }
    }

    /**
     * Vertical list of city rows, one per location, rebuilt on every bind.
     */
    class EntitiesByCityVH(
        val root: LinearLayout
    ) : NewHomeMenuViewHolder<NewHomeMenuSection.EntitiesByCity>(root) {
        private val inflater = LayoutInflater.from(root.context)

        override fun bind(item: NewHomeMenuSection.EntitiesByCity) {
            // removeAllViews first keeps a rebind from stacking rows. An empty location list
            // leaves an empty container that still has its 20 unit bottom margin.
            with(root) {
                removeAllViews()
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    bottomMargin = (20 * ImageUtils.density).roundToInt()
                }
                item.locations.map { getView(it, root) }.forEach { addView(it) }
            }
        }

        /**
         * Inflates one row without attaching it; bind adds it. The name uses Open Sans regular,
         * 0.9 line spacing and end ellipsis; the count uses the same font. A tap opens
         * EntitiesByCityDetails with the members under "ENTITIES" and the name under "NAME". The
         * hard cast means members must be Serializable.
         */
        fun getView(location: Location, parent: ViewGroup): View {
            val view = inflater.inflate(R.layout.entities_by_city_item, parent, false)
            with(view) {
                findViewById<AppCompatTextView>(R.id.name).text = location.translatedName
                findViewById<AppCompatTextView>(R.id.name).setTypeface(
                        ResourcesCompat.getFont(findViewById<AppCompatTextView>(R.id.name).context,
                                R.font.opensansregular))
                findViewById<AppCompatTextView>(R.id.name).setLineSpacing(0F, 0.9F);
                findViewById<AppCompatTextView>(R.id.name).ellipsize = TextUtils.TruncateAt.END;
                findViewById<AppCompatTextView>(R.id.total).text = location.entityCount.toString()
                findViewById<AppCompatTextView>(R.id.total).setTypeface(
                        ResourcesCompat.getFont(findViewById<AppCompatTextView>(R.id.total).context,
                                R.font.opensansregular))
                setOnClickListener {
                    context.startActivity(Intent(context, EntitiesByCityDetails::class.java).putExtra("ENTITIES", location.members as Serializable).putExtra("NAME", location.translatedName))
                }
            }
            return view
        }
    }

    /**
     * Shows one menu item as a full row whose tap runs analytics and then opens the item's screen,
     * through check-in if it needs a stay.
     */
    class GenericListLayoutVH(
        val root: LinearLayout
    ) : NewHomeMenuViewHolder<NewHomeMenuSection.GenericListLayout>(root), KoinComponent {
        /**
         * Both repositories are injected lazily and used only when a tapped item requires a stay.
         */
        private val checkinManager by inject<CheckinNoniusRepositoryInterface>()
        private val pestanaRepo: CheckinPestanaRepositoryInterface by inject()
        private val inflater: LayoutInflater
        val view: ViewGroup

        /**
         * The row view is inflated once here, and every getView call reuses and rebinds this same
         * instance.
         */
        init {
            this.inflater = LayoutInflater.from(root.context)
            this.view = inflater.inflate(R.layout.b2b_menu_item, null, false) as ViewGroup
        }

        /**
         * removeAllViews must come before addView, because adding the same row while it still has
         * a parent throws IllegalStateException.
         */
        override fun bind(item: NewHomeMenuSection.GenericListLayout) {
            with(root) {
                removeAllViews()
                orientation = LinearLayout.VERTICAL
                addView(getView(root, item.screen))
            }
        }

        /**
         * Fills the shared row through Holder.setup. A tap pulses the selector's parent for 250
         * ms, and only when the animation ends does it log the event, resolve the intent and open
         * the screen.
         */
        fun getView(parent: ViewGroup, item: HomeMenuItem): View {
            val holder = Holder(view)
            holder.setup(item)

            holder.selectorView.setOnClickListener {
                val selector = holder.selectorView
                val selectorParent = selector.parent as View
                YoYo.with(Techniques.Pulse)
                        .duration(250)
                        .onEnd {
                            StatisticConstants.analytics.event(
                                    category = "HOME",
                                    action = when (item.screenType as ScreenType) {
                                        ENTITY -> "SELECT_ENTITY"
                                        HOTEL -> "SELECT_HOTEL"
                                        PLACES -> "SELECT_PLACES"
                                        COLLECTIONS -> "SELECT_COLLECTIONS"
                                        EVENTS -> "SELECT_EVENTS"
                                        LOCAL_EXPERT -> "SELECT_LOCAL_EXPERT"
                                        ENTITIES_BY_CITY -> "SELECT_ENTITIES_BY_CITY"
                                        NEWS -> "SELECT_NEWS"
                                        FLIGHTS -> "SELECT_FLIGHTS"
                                        WEATHER -> "SELECT_WEATHER"
                                        Unknown -> error("This should not happen.")
                                        Other -> "SELECT_CUSTOM"
                                        GROUPMEMBERS -> "SELECT_HOTEL"
                                    },
                                    label = "${item.screenId}:${item.name}"
                            )
                            // Writes the resolved intent back onto the item, so the check-in path
                            // below forwards that same intent as its pending one.
                            item.intent = getCustomIntent(item)
                            validateRequireStayToOpen(parent, item)
                        }
                        .playOn(selectorParent)
            }

            return view
        }

        /**
         * Priority is an explicit route first, then FLIGHTS, then WEATHER, then the item's own
         * intent. A WEATHER item with its own route opens that route, not "/weather".
         */
        private fun getCustomIntent(item: HomeMenuItem): Intent? = when {
            item.flutterRoute != null -> StandAloneContext.getKoin().koinContext.get<FlutterIntegrationInterface>().flutterRouteIntent(item.flutterRoute!!)
            item.screenType == FLIGHTS -> StandAloneContext.getKoin().koinContext.get<FlutterIntegrationInterface>().flutterRouteIntent("/flights")
            item.screenType == WEATHER -> StandAloneContext.getKoin().koinContext.get<FlutterIntegrationInterface>().flutterRouteIntent("/weather")
            else -> item.intent
        }

        /**
         * Items needing a stay go through the check-in state; all others start their intent
         * directly.
         */
        private fun validateRequireStayToOpen(parent: ViewGroup, item: HomeMenuItem) {
            if (item.requireStayToOpen) {
                parent.context.checkinOrOpen(item)
            } else {
                parent.context.startActivity(item.intent)
            }
        }

        /**
         * blockingFirst waits on the calling thread, here the main thread at animation end, until
         * the check-in state emits. Without a check-in, a dialog config wraps the item's intent;
         * the Pestana activity handles it when that repository is active, otherwise CheckinHelper
         * supplies the dialog. Once checked in, the item's intent opens directly.
         */
        private fun Context.checkinOrOpen(item: HomeMenuItem) {
            val nextIntent = when (checkinManager.state.blockingFirst()) {
                CheckinNoniusState.NoCheckin -> {
                    val config = CheckinDialogConfig(title = item.name, pendingIntent = item.intent,
                            icon = R.drawable.ic_online_checkin,
                            feature = item.name,
                            initialMessage = t("confirm_reservation_number"),
                            successMessage = t("use_feature_enabled"),
                            successContinueButton = t("Label_wdaa_open"),
                            waitForRegistration = true
                    )
                    if (pestanaRepo.active) Intent(this, CheckinPestanaDialogActivity::class.java)
                        .apply { putExtra("config", config as Parcelable) }
                    else CheckinHelper.getCheckinDialogIntent(this, config)
                }
                is CheckinNoniusState.CheckedIn -> item.intent
            }

            startActivity(nextIntent)
        }

    }

    /**
     * bind ignores the section data; it registers this RecyclerView as the activity's
     * shortcutsView and attaches the activity's shared adapter, so the context must be a
     * HomeActivity.
     */
    class ShortcutsVH(val view: RecyclerView) : NewHomeMenuViewHolder<NewHomeMenuSection.Shortcuts>(view) {
        override fun bind(item: NewHomeMenuSection.Shortcuts) {
            (view.context as? HomeActivity).apply {
                this?.shortcutsView = view
                view.adapter = this!!.shortcutsViewAdapter
            }
        }
    }

    /**
     * Only re-centers the shortcuts before the next draw; the content comes from the activity's
     * own view.
     */
    class ShortcutsGroupMembersVH(val view: RecyclerView) : NewHomeMenuViewHolder<NewHomeMenuSection.ShortcutsGroupMembers>(view) {
        override fun bind(item: NewHomeMenuSection.ShortcutsGroupMembers) {
            view.centerViewGroupContentsIfPossiblePreDraw()
        }
    }

    /**
     * Hotel carousel with a header, a search box for long lists and an empty state that follows
     * the adapter's contents.
     */
    class HotelsVH(
            val root: ViewGroup,
            val header: LinearLayout,
            val emptyState: LinearLayout,
            private val recyclerView: RecyclerView
    ) : NewHomeMenuViewHolder<NewHomeMenuSection.Hotels>(root) {
         var disposables = CompositeDisposable()
        private val visibleWidth = with(root.context.resources.displayMetrics) {
            widthPixels - recyclerView.paddingLeft - recyclerView.paddingRight
        }

        private val visibleWidthHeader = with(root.context.resources.displayMetrics) {
            widthPixels - recyclerView.paddingLeft - recyclerView.paddingRight
        }

        /**
         * Relies on the layout's child order: header child 0 is the title and child 1 holds the
         * edit text as its first child. A different layout makes these casts throw.
         */
        override fun bind(item: NewHomeMenuSection.Hotels) {
            val textViewHeader = header.getChildAt(0) as AppCompatTextView
            textViewHeader.text = item.header

            val layoutSearch = header.getChildAt(1) as LinearLayout
            val searchText = layoutSearch.getChildAt(0) as AppCompatEditText
            searchText.hint = t("search")

            // Search only shows with at least 10 hotels, so 9 hides it and 10 shows it.
            if(item.hotels.size < 10) layoutSearch.visibility = View.GONE else layoutSearch.visibility = View.VISIBLE
            val emptyStateText = emptyState.getChildAt(0) as LinearLayout
            (emptyStateText.getChildAt(1) as AppCompatTextView).text = t("Nothing_to_show")
            // textChanges emits the current text on subscribe, then later edits after 250 ms of
            // quiet. Each value goes to the adapter's filter on the main thread and is ignored if
            // the adapter is not a HotelsHorizontalAdapter.
            disposables += searchText.textChanges()
                .debounce(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext{
                    (recyclerView.adapter as? HotelsHorizontalAdapter)?.filter?.filter(it)
                }
                .subscribeErrors("", "Error when try to filter flights")

            // Header height is measured at the visible width so root height can be header plus
            // carousel.
            val height = header.measureHeight(visibleWidthHeader)

            // The carousel is always 180 units tall. Width depends on count: one hotel uses the
            // full width less 10 units, two use half less 10, and more use width / 2.8. At width
            // 1040, density 2, that is 1020, 500 or 371 px.
            val w = when(item.hotels.size){
                1 -> {
                    recyclerView.lpHeight = (180 * ImageUtils.density).roundToInt()
                    visibleWidth - (10 * ImageUtils.density).roundToInt()
                }
                2 -> {
                    recyclerView.lpHeight = (180 * ImageUtils.density).roundToInt()
                    visibleWidth / 2 - (10 * ImageUtils.density).roundToInt()
                }
                else -> {
                    recyclerView.lpHeight = (180 * ImageUtils.density).roundToInt()
                    (visibleWidth / 2.8).toInt()
                }
            }
            root.lpHeight = recyclerView.lpHeight + height
            recyclerView.adapter = HotelsHorizontalAdapter(item.hotels, w, recyclerView.lpHeight)
            // The context must be a NewChooseGroupMemberActivity. Each true permission value
            // passes the activity's current location, if there is one, to the adapter.
            disposables += (root.context as NewChooseGroupMemberActivity).locationPermissionOk
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if(it) {
                        val location = (root.context as NewChooseGroupMemberActivity).myLocation
                        if(location!= null)(recyclerView.adapter as HotelsHorizontalAdapter).onLocationChanged(location)
                    }
                }
                .subscribeErrors("Error update location", "WeatherIcon")

            // Only onChanged is handled, so range notifications do not switch between the list and
            // the empty state. A fresh adapter is made each bind, so each observer belongs to one
            // adapter.
            recyclerView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()

                    if (recyclerView.adapter!!.itemCount > 0) {
                        emptyState.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    } else {
                        recyclerView.visibility = View.GONE
                        emptyState.visibility = View.VISIBLE
                    }
                }
            })
        }

        override fun unbind() {
            super.unbind()
            // Stops the search and location subscriptions of the last bind.
            disposables.clear()
        }
    }

    /**
     * Same sizing rule as the hotels carousel but 160 units tall and without search or empty
     * state.
     */
    class GenericVH(
            val root: ViewGroup,
            private val header: TextView,
            private val recyclerView: RecyclerView
    ) : NewHomeMenuViewHolder<NewHomeMenuSection.Generic>(root) {
        private val visibleWidth = with(root.context.resources.displayMetrics) {
            widthPixels - recyclerView.paddingLeft - recyclerView.paddingRight
        }

        private val visibleWidthHeader = with(root.context.resources.displayMetrics) {
            widthPixels - recyclerView.paddingLeft - recyclerView.paddingRight
        }

        override fun bind(item: NewHomeMenuSection.Generic) {
            ViewUtils.setVisibleText(header, item.header)

            val height = header.measureHeight(visibleWidthHeader)

            // One screen uses the full width less 10 units, two use half less 10, and three or
            // more use width / 2.8. The height is 160 units in every case.
            val w = when(item.screens.size){
                1 -> {
                    recyclerView.lpHeight = (160 * ImageUtils.density).roundToInt()
                    visibleWidth - (10 * ImageUtils.density).roundToInt()
                }
                2 -> {
                    recyclerView.lpHeight = (160 * ImageUtils.density).roundToInt()
                    visibleWidth / 2 - (10 * ImageUtils.density).roundToInt()
                }
                else -> {
                    recyclerView.lpHeight = (160 * ImageUtils.density).roundToInt()
                    (visibleWidth / 2.8).toInt()
                }
            }
            // The root grows to hold the measured header above the carousel.
            root.lpHeight = recyclerView.lpHeight + height
            recyclerView.adapter = HorizontalAdapter(item.screens, w, recyclerView.lpHeight)

        }
    }

    /**
     * Nothing to bind; the ad content lives in the wrapped view made by the factory.
     */
    class SmallAdVH(val view: WrapperAdView) : NewHomeMenuViewHolder<NewHomeMenuSection.SmallAd>(view) {
        override fun bind(item: NewHomeMenuSection.SmallAd) {}
    }

    class MediumAdVH(val view: WrapperAdView) : NewHomeMenuViewHolder<NewHomeMenuSection.MediumAd>(view) {
        override fun bind(item: NewHomeMenuSection.MediumAd) {}
    }

    /**
     * Footer with an optional powered-by line, a change-member link and a settings link.
     */
    class FooterVH(
            val root: ViewGroup,
            private val line1: TextView,
            private val otherBtn: TextView,
            private val settingsBtn: TextView,
            private val line2: TextView
    ) : NewHomeMenuViewHolder<NewHomeMenuSection.Footer>(root), KoinComponent {
        override fun bind(item: NewHomeMenuSection.Footer) {
            line1.apply {
                // Visibility is only set when the flag is on; when it is off the line keeps
                // whatever visibility the layout gave it. The tap builds a single-screen web view
                // Intent and throws if makeWebView returns null.
                if (item.showPoweredBy) {
                    visibility = View.VISIBLE
                    text = "<small>POWERED BY</small> Innkeep".parseAsHtml()

                    setOnClickListener {
                        val context = it.context
                        val intent = AppView.makeWebView("https://www.innkeep.example", "Powered by Innkeep")?.let { appView ->
                            Router.getSingleScreenIntent(context, AppScreen.makeScreen(appView))
                        }
                        context.startActivity(intent!!)
                    }
                }
            }
            otherBtn.apply {
                // Shows an underlined label from the section. A tap logs SELECT_GROUP and runs the
                // location change against the root context.
                if (item.canChangeMember) {
                    visibility = View.VISIBLE
                    text = "<u>${item.changeMemberLabel}</u>".parseAsHtml()
                    setOnClickListener {
                        StatisticConstants.analytics.event(category = "HOME", action = "SELECT_GROUP", label = null)
                        var completable = get<ChangeLocationInteractor>()
                            .changeLocation(root.context, true)
                        // Log subscription, disposal and errors of the location change
                        if (canLog) {
                            // Logs when the change starts, and marks it when that happens on the
                            // main thread.
                            completable = completable.doOnSubscribe {
                                Log.v(TAG, "Footer Change Member [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                            }
                        }
                        if (canLog) {
                            completable = completable.doOnDispose {
                                Log.v(TAG, "Footer Change Member [Disposed]")
                            }
                        }
                        // The subscription is kept in no disposable, so it outlives unbind. A
                        // CompositeException is unpacked so each inner cause gets its own log
                        // line.
                        completable.subscribe(Functions.EMPTY_ACTION, Consumer<Throwable> { e ->
                            if (e is CompositeException) {
                                Log.w(TAG, "Footer Change Member: error: ${e.message}")
                                for (inner in e.exceptions) {
                                    Log.w(TAG, "  \\--> Footer Change Member: error ${inner.message}", inner)
                                }
                            } else {
                                Log.w(TAG, "Footer Change Member: error: $e", e)
                            }
                        })
                    }
                } else {
                    // Without change-member rights the link is removed from layout entirely.
                    gone()
                }
            }
            settingsBtn.apply {
                // The translated settings label is underlined via HTML; a tap always opens
                // SettingsActivity.
                text = "<u>${t("Label_wdaa_settings")}</u>".parseAsHtml()

                setOnClickListener { it.context.startActivity(Intent(it.context, SettingsActivity::class.java)) }
            }
            root.apply {
                // Only when the new home screen is not required does the footer get new params
                // with a 20 unit top margin; otherwise the inflated params stay.
                if (!item.newHomeScreenRequired) {
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                        topMargin = (20 * ImageUtils.density).roundToInt()
                    }
                }
            }
        }

        private fun confirmSignOut(view: View){
            // Delegates the sign-out confirmation to SettingsAdapter with the view's context.
            SettingsAdapter.confirmSignOut(view.context)
        }
    }
}
