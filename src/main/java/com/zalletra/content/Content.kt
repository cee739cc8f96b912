/*
 * Wraps each kind of object the detail screen and lists can show behind one set of ids, texts,
 * media, map options, adapters and analytics calls. fromOriginal picks the wrapper by runtime
 * type. The base class gives empty or null defaults, and each subclass maps its original's fields
 * onto them. The Point-based kinds share BasePointContent, which adds favourites, point maps and
 * analytics routed by whether the point is nearby, an event or a plain place.
 */
package com.zalletra.content

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ListAdapter
import bolts.Task
import com.zalletra.ads.Ad
import com.zalletra.ads.AdScreen
import com.zalletra.collections.AdditionalInfoAdapter
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.favorites.FavoritesManager
import com.zalletra.places.CollectionPlacesAdapter
import com.zalletra.places.SequentialCollectionPlacesAdapter
import com.zalletra.screens.model.EventsScreens
import com.zalletra.screens.model.Place
import com.zalletra.screens.model.ViewContent
import com.zalletra.services.Entity
import com.zalletra.services.EntityRepository
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Multimedia
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Requestable
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RoutePoint
import pt.beware.RouteCore.RouteType
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

/**
 * One thing the detail screen and the content lists can show: a point, an event, a collection,
 * a view content, an ad or the entity itself, wrapped around its [original].
 */
sealed class Content<out T : Any>(open val original: T) {

    /**
     * Each kind maps these from its original, turning a null name or description into an empty
     * string.
     */
    abstract val id: Int
    abstract val name: String
    abstract val description: String

    /** Label of this content in analytics, "<KIND>:<id>:<english name>". */
    abstract val fullAnalyticsLabel: String

    open val url: String? get() = null
    open val icon: String? get() = null
    open val audio: String? get() = null
    open val galleryRatio: Double? get() = null

    /** The gallery urls, read where the caller is. */
    open val imageUrlsSync: List<String> get() = emptyList()

    /** The gallery urls, read in the background (multimedia may need the database). */
    open val imageUrls: Task<List<String>> get() = Task.callInBackground { imageUrlsSync }

    open fun canPlayAudio(): Boolean = audio != null

    open val isFavoritable: Boolean get() = false
    /**
     * Kinds that cannot be favourites report false and drop any value set.
     */
    open var isFavorite: Boolean
        get() = false
        set(@Suppress("UNUSED_PARAMETER") value) {}

    /** The original when it can be requested, else null. */
    val asRequestable: Requestable? get() = (original as? Requestable)?.takeIf { it.isRequestable }
    /**
     * False both when the original is not a Requestable and when it is one whose isRequestable is
     * false.
     */
    val isRequestable: Boolean get() = asRequestable != null

    open fun getMapOptions(context: Context): BaseRouteCoreGoogleMapBridge.RCMapOptions? = null

    /**
     * Given as a Task so a kind can compute the subtitle in the background; the default is a
     * finished task holding null.
     */
    open val pointSubtitle: Task<String?> get() = Task.forResult(null)

    /** Pairs of (icon url, text) shown under the title. */
    open fun additionalSubtitles(): Task<List<Pair<String?, String>>?> = Task.forResult(null)

    /** Buttons that replace the default footer, or null for the default footer. */
    open fun getFooterButtons(context: Context): List<View>? = null

    open fun getAdapter(context: Context): ListAdapter? = null

    /**
     * The default analytics pass the whole content; point kinds and collections override these
     * with their own category.
     */
    open fun statisticSelect() = StatisticConstants.Contents.select(this)

    open fun screenAnalytics(): String? = StatisticConstants.kStatScreenContentDetail

    open fun analyticsDirectionsApp(app: StatisticConstants.AppForDirections) =
            app.send(StatisticConstants.Contents.CATEGORY, id, name)

    open fun onTextLinkClicked(uri: Uri) = StatisticConstants.Contents.openDescriptionLink(this, uri)

    /**
     * For example, a ViewContentContent with id 7 and English name Lobby prints as
     * ViewContentContent(CONTENT:7:Lobby).
     */
    override fun toString() = "${javaClass.simpleName}($fullAnalyticsLabel)"

    /** Base of the contents whose original is a [Point]. */
    abstract class BasePointContent<out P : Point>(point: P) : Content<P>(point) {
        override val id: Int get() = original.id
        override val name: String get() = original.name ?: ""
        override val description: String get() = original.description ?: ""
        /**
         * Trims the link and turns an empty result into null, so a link of only spaces counts as
         * no link.
         */
        override val url: String? get() = original.link?.trim()?.takeIf { it.isNotEmpty() }
        override val icon: String? get() = original.icon_link
        override val audio: String? get() = original.multimedia?.getFirstUrl(Multimedia.kAUDIOS)
        override val imageUrlsSync: List<String> get() = original.multimedia?.galleryUrls ?: emptyList()
        /**
         * Waits for the point's multimedia task instead of reading it at once; a null result gives
         * an empty list, and a failed task passes its error on because onSuccess only runs after
         * success.
         */
        override val imageUrls: Task<List<String>>
            get() = original.multimediaTask.onSuccess { it.result?.galleryUrls ?: emptyList<String>() }
        override val fullAnalyticsLabel: String get() = "POINT:${original.anyId}:${original.nameEn}"

        override val isFavoritable: Boolean get() = true
        /**
         * Read and written through FavoritesManager on each access, so the value reflects changes
         * made elsewhere.
         */
        override var isFavorite: Boolean
            get() = FavoritesManager.isFavorite(original)
            set(value) = FavoritesManager.setFavorite(original, value)

        override fun getMapOptions(context: Context): BaseRouteCoreGoogleMapBridge.RCMapOptions? {
            // A point with no location gets no map options at all.
            if (!original.hasLocation()) return null
            // Shows the single point and logs a Google Maps directions event when directions are
            // chosen.
            return BaseRouteCoreGoogleMapBridge.RCMapOptions()
                    .displayPoint(original)
                    .onDirectionsListener { analyticsDirectionsApp(StatisticConstants.AppForDirections.GMAPS) }
        }

        /**
         * Null when the point has no subtype code; otherwise the result of Localization.tOrNull
         * for that code.
         */
        override val pointSubtitle: Task<String?> get() = Task.forResult(original.subTypeNameCode?.let { pt.beware.common.Localization.tOrNull(it) })

        override fun additionalSubtitles(): Task<List<Pair<String?, String>>?> = Task.forResult(null)

        /**
         * An empty additionalInfo gives no adapter rather than an empty one.
         */
        override fun getAdapter(context: Context): ListAdapter? =
                original.additionalInfo.takeIf { it.isNotEmpty() }?.let { AdditionalInfoAdapter(context, it) }

        /**
         * NearByPoint and Event are tested before the general case, so a point of either kind is
         * counted under its own category; the same split drives the directions and link events
         * below.
         */
        override fun statisticSelect() = when (val p = original) {
            is NearByPoint -> StatisticConstants.Nearby.select(p)
            is Event -> StatisticConstants.Events.select(p)
            else -> StatisticConstants.Places.select(p)
        }

        override fun screenAnalytics(): String? = when (original) {
            is Event -> StatisticConstants.kStatScreenEventDetail
            else -> StatisticConstants.kStatScreenPlaceDetail
        }

        override fun analyticsDirectionsApp(app: StatisticConstants.AppForDirections) = when (val p = original) {
            is NearByPoint -> StatisticConstants.Nearby.directions(p, app)
            is Event -> StatisticConstants.Events.directions(p, app)
            else -> StatisticConstants.Places.directions(p, app)
        }

        override fun onTextLinkClicked(uri: Uri) = when (val p = original) {
            is NearByPoint -> StatisticConstants.Nearby.openDescriptionLink(p)
            is Event -> StatisticConstants.Events.openDescriptionLink(p)
            else -> StatisticConstants.Places.openDescriptionLink(p)
        }
    }

    /** A point of the content database (also events and nearby points opened by id). */
    class PointContent(point: Point) : BasePointContent<Point>(point)

    /** A stop of a collection. */
    class RoutePointContent(point: RoutePoint) : BasePointContent<RoutePoint>(point)

    /** A place of a places view. */
    class PlaceContent(place: Place) : BasePointContent<Place>(place)

    /** An event of an events view. */
    class EventContent(event: Event) : BasePointContent<Event>(event) {
        /**
         * Events keep the shared point behaviour but use the events label and cannot be
         * favourites, overriding the base's true.
         */
        override val fullAnalyticsLabel: String get() = "EVENT:${StatisticConstants.Events.getLabel(original)}"
        override val isFavoritable: Boolean get() = false
        override var isFavorite: Boolean
            get() = false
            set(@Suppress("UNUSED_PARAMETER") value) {}
    }

    /** An event opened from its parcel. */
    class NewEventContent(event: EventsScreens) : BasePointContent<EventsScreens>(event) {
        /**
         * Same overrides as EventContent, for an EventsScreens original.
         */
        override val fullAnalyticsLabel: String get() = "EVENT:${StatisticConstants.Events.getLabel(original)}"
        override val isFavoritable: Boolean get() = false
        override var isFavorite: Boolean
            get() = false
            set(@Suppress("UNUSED_PARAMETER") value) {}
    }

    /** A collection (route) with its stops. */
    class RouteContent(route: Route) : Content<Route>(route) {
        override val id: Int get() = original.id
        override val name: String get() = original.name ?: ""
        override val description: String get() = original.description ?: ""
        override val icon: String? get() = original.contentCategoryIcon
        override val imageUrlsSync: List<String> get() = original.multimedia?.galleryUrls ?: emptyList()
        override val imageUrls: Task<List<String>>
            get() = original.multimediaTask.onSuccess { it.result?.galleryUrls ?: emptyList<String>() }
        override val audio: String? get() = original.multimedia?.getFirstUrl(Multimedia.kAUDIOS)
        override val fullAnalyticsLabel: String get() = "COLLECTION:${StatisticConstants.Collections.getLabel(original)}"

        /**
         * Unlike points, a collection always returns options, drawing the whole route.
         */
        override fun getMapOptions(context: Context): BaseRouteCoreGoogleMapBridge.RCMapOptions? =
                BaseRouteCoreGoogleMapBridge.RCMapOptions().displayRoute(original)

        /**
         * The subtitle is the route's execTime as given.
         */
        override val pointSubtitle: Task<String?> get() = Task.forResult(original.execTime)

        override fun getAdapter(context: Context): ListAdapter? {
            val points: List<Point> = original.routePoints ?: return null
            // A sequential route gets the sequential adapter; any other type gets the plain
            // collection adapter.
            return if (original.type == RouteType.sequential) SequentialCollectionPlacesAdapter(context, points)
            else CollectionPlacesAdapter(context, points)
        }

        override fun statisticSelect() = StatisticConstants.Collections.select(original)

        override fun screenAnalytics(): String? = StatisticConstants.Collections.Screens.detail()

        /**
         * Collections pass the clicked uri on to their analytics.
         */
        override fun onTextLinkClicked(uri: Uri) = StatisticConstants.Collections.openDescriptionLink(original, uri)
    }

    /** A content of a generic content view. */
    class ViewContentContent(viewContent: ViewContent) : Content<ViewContent>(viewContent) {
        override val id: Int get() = original.id
        override val name: String get() = original.name ?: ""
        override val description: String get() = original.description ?: ""
        override val url: String? get() = original.url
        override val icon: String? get() = original.icon
        /**
         * A null image list becomes empty; imageUrls keeps the base's background read of this
         * value.
         */
        override val imageUrlsSync: List<String> get() = original.images ?: emptyList()
        override val fullAnalyticsLabel: String get() = "CONTENT:${original.id}:${original.nameEn}"
    }

    /** An ad opened as content. */
    class AdContent(ad: Ad, val screen: AdScreen) : Content<Ad>(ad) {
        override val id: Int get() = original.id.toInt()
        override val name: String get() = original.title
        override val description: String get() = original.description ?: ""
        override val url: String? get() = original.url
        /**
         * The gallery when it has entries, else a single image: photo_large, or photo_standard
         * when that is null. An ad with an empty gallery and no large photo thus shows only its
         * standard photo.
         */
        override val imageUrlsSync: List<String>
            get() = original.gallery.takeIf { it.isNotEmpty() } ?: listOf(original.photo_large ?: original.photo_standard)
        /**
         * Includes the screen the ad was opened from, so the same ad gets a different label on
         * each screen.
         */
        override val fullAnalyticsLabel: String get() = "AD:${original.getAnalyticsLabel()}:$screen"

        /**
         * No map items means no map options.
         */
        override fun getMapOptions(context: Context): BaseRouteCoreGoogleMapBridge.RCMapOptions? =
                original.mapItems().takeIf { it.isNotEmpty() }?.let { BaseRouteCoreGoogleMapBridge.RCMapOptions().displayPoints(it) }
    }

    /** The entity (hotel) itself, for its directions buttons. */
    class EntityContent @JvmOverloads constructor(entity: Entity = EntityRepository.getEntity()!!) : Content<Entity>(entity) {
        /**
         * The no-argument constructor, also offered to Java through JvmOverloads, takes the
         * current entity and fails with a NullPointerException when EntityRepository has none.
         */
        override val id: Int get() = original.id
        override val name: String get() = original.name ?: ""
        /**
         * An entity's description is always empty here.
         */
        override val description: String get() = ""
        override val imageUrlsSync: List<String> get() = original.multimediaUrls ?: emptyList()
        override val fullAnalyticsLabel: String get() = "ENTITY:${original.id}:${original.nameEn}"

        override fun getMapOptions(context: Context): BaseRouteCoreGoogleMapBridge.RCMapOptions? = EntityDetailActivity.getHotelMapOptions(original)

        override fun statisticSelect() = StatisticConstants.Accommodation.select(original)

        override fun analyticsDirectionsApp(app: StatisticConstants.AppForDirections) = StatisticConstants.Accommodation.directions(original, app)
    }

    /**
     * fromOriginal tests types from top to bottom, and the first match wins. Place, EventsScreens,
     * Event and RoutePoint are all Points, since each is used as a BasePointContent type, so they
     * must come before Point or they would become a plain PointContent. A Content is returned
     * unchanged, and any other type throws IllegalStateException.
     */
    companion object {
        /** Wraps any object the app shows as content in its matching kind. */
        @JvmStatic
        fun <T : Any> fromOriginal(obj: T): Content<*> = when (obj) {
            is Content<*> -> obj
            is ViewContent -> ViewContentContent(obj)
            is Route -> RouteContent(obj)
            is Place -> PlaceContent(obj)
            is EventsScreens -> NewEventContent(obj)
            is Event -> EventContent(obj)
            is RoutePoint -> RoutePointContent(obj)
            is Point -> PointContent(obj)
            is Entity -> EntityContent(obj)
            else -> throw IllegalStateException("${obj::class.java.simpleName} not implemented or invalid")
        }
    }
}
