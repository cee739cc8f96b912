/*
 * Packs one piece of map or list content into an Intent for the given activity class, and turns
 * such an Intent back into a Content object. A typed setter records an id, a Type and sometimes a
 * Parcelable. build() writes them as extras, and getContentFromIntent reads the same keys, using
 * the Type to either reload the item by id or unwrap the parcel. Setters never clear earlier
 * state, so a parcelable from a previous call stays on the builder.
 */
package com.zalletra.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.renleren.common.utils.Log
import com.zalletra.ads.Ad
import com.zalletra.ads.AdScreen
import com.zalletra.content.PlaceIntentBuilder.Type.*
import com.zalletra.screens.model.EventsScreens
import com.zalletra.screens.model.Place
import com.zalletra.screens.model.ViewContent
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCore
import pt.beware.RouteCore.RoutePoint
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge

@Suppress("MemberVisibilityCanBePrivate", "unused")
class PlaceIntentBuilder(private val context: Context, private val aClass: Class<*>) {

    /**
     * Stored in the intent as a Serializable enum; each value selects one branch of buildContent.
     */
    enum class Type {
        POINT,
        EVENT,
        NEARBY,
        ROUTE,
        ROUTE_POINT,
        VIEW_CONTENT,
        PLACE,
        AD,
        GENERIC_EVENT,
    }

    private var contentId: Int? = null
    private var parcelable: Parcelable? = null
    private var type: Type? = null

    fun mapItem(mapItem: BaseRouteCoreGoogleMapBridge.MapItem): PlaceIntentBuilder {
        return when (mapItem) {
            is Point -> point(mapItem)
            else -> throw RuntimeException("Type ${mapItem::class.java.simpleName} not yet implemented!")
        }
    }

    fun point(point: Point): PlaceIntentBuilder {
        contentId = point.id
        // Branch order matters: EventsScreens is passed to event(), which takes an Event, so it
        // must be tested before the Event branch or it would go out as a plain EVENT id. The
        // EventsScreens and Place branches return the other setter's result, which overwrites
        // contentId and type.
        type = when (point) {
            is NearByPoint -> NEARBY
            is EventsScreens -> return event(point)
            is Event  -> EVENT
            is Place  -> return place(point)
            else      -> POINT
        }
        return this
    }

    fun place(place: Place): PlaceIntentBuilder {
        contentId = place.id
        type = PLACE
        parcelable = place
        return this
    }

    fun routePoint(point: Point): PlaceIntentBuilder {
        contentId = point.id
        // The id is already stored when this throws, so a caught failure leaves the new id paired
        // with the old type.
        if (point is NearByPoint || point is Event) throw RuntimeException("Don't use .routePoint for point type ${point::class.java.simpleName}")
        type = ROUTE_POINT
        return this
    }

    fun collection(collectionId: Int): PlaceIntentBuilder {
        contentId = collectionId
        type = ROUTE
        return this
    }

    fun collection(route: Route): PlaceIntentBuilder {
        contentId = route.id
        type = ROUTE
        return this
    }

    fun pointId(point: Int?): PlaceIntentBuilder {
        contentId = point
        type = POINT
        return this
    }

    fun event(event: Event): PlaceIntentBuilder {
        contentId = event.id
        type = GENERIC_EVENT
        // Only EventsScreens instances pass this cast; a plain Event fails at runtime, which is
        // why any() and content() send plain events to eventId().
        parcelable = event as EventsScreens
        return this
    }

    fun eventId(point: Int?): PlaceIntentBuilder {
        contentId = point
        type = EVENT
        return this
    }

    fun ad(ad: Ad): PlaceIntentBuilder {
        // 0 rather than null keeps the id from reading back as missing; the receiver takes AD and
        // VIEW_CONTENT from the parcel, not the id.
        contentId = 0
        parcelable = ad
        type = AD
        return this
    }

    fun viewContent(viewContent: ViewContent): PlaceIntentBuilder {
        contentId = 0
        parcelable = viewContent
        type = VIEW_CONTENT
        return this
    }

    fun content(content: Content<*>): PlaceIntentBuilder {
        // RoutePoint and EventsScreens are tested before the broader Point and Event cases so they
        // keep their own content type.
        return when (val obj = content.original) {
            is ViewContent -> viewContent(obj)
            is Route -> collection(obj)
            is RoutePoint -> routePoint(obj)
            is EventsScreens -> event(obj)
            is Event -> eventId(obj.id)
            is Place -> place(obj)
            is Point -> pointId(obj.id)
            else -> throw IllegalStateException("${content::class.java.simpleName} not implemented or invalid")
        }
    }

    fun <T : Any> any(obj: T): PlaceIntentBuilder {
        // A Content wrapper is unwrapped through content(); any unlisted type throws.
        return when (obj) {
            is Place -> place(obj)
            is RoutePoint -> routePoint(obj)
            is Point -> point(obj)
            is Route -> collection(obj)
            is EventsScreens -> event(obj)
            is Event -> eventId(obj.id)
            is Ad -> ad(obj)
            is ViewContent -> viewContent(obj)
            is Content<*> -> content(obj)
            else -> throw IllegalStateException("${obj::class.java.simpleName} not implemented or invalid")
        }
    }

    fun build(): Intent {
        return Intent(context, aClass).apply {
            // On the receiving side a missing id, or one equal to -1, reads back as null and makes
            // getContentFromIntent throw MissingDataException.
            putExtra(ID_KEY, contentId)
            putExtra("content_type", this@PlaceIntentBuilder.type)
            parcelable?.let { putExtra("parcel", it) }
            if (this@PlaceIntentBuilder.type == NEARBY) {
                putExtra("is_nearby", true)
            }
            Log.d(TAG, "Content Id: $contentId Content Type: ${this@PlaceIntentBuilder.type}")
        }
    }

    fun start() = context.startActivity(build())

    class MissingDataException : Exception()

    companion object {
        private val TAG = PlaceIntentBuilder::class.java.simpleName
        private val ID_KEY = "content_id"

        @Throws(PlaceIntentBuilder.MissingDataException::class)
        @JvmStatic
        fun getContentFromIntent(intent: Intent): Content<*> {
            val id = getContentIdFromIntent(intent)
            val type = getTypeFromIntent(intent)
            val parcel = intent.getParcelableExtra<Parcelable>("parcel")

            // A null parcel is allowed here; only the PLACE, VIEW_CONTENT, AD and GENERIC_EVENT
            // branches need it, and they throw through !! when it is absent.
            if (id == null || type == null) throw MissingDataException()

            return buildContent(id, type, parcel, intent.extras!!)
        }

        private fun getContentIdFromIntent(intent: Intent): Int? {
            val id = intent.getIntExtra(ID_KEY, -1)
            // -1 marks an absent id, so a real id of -1 is treated as missing.
            return if (id != -1) id else null
        }

        private fun getTypeFromIntent(intent: Intent): Type? {
            return intent.getSerializableExtra("content_type") as? Type
        }

        private fun buildContent(
            id: Int,
            type: Type,
            parcelable: Parcelable?,
            extras: Bundle,
        ): Content<*> {
            return when (type) {
                // Id-based branches fail with a NullPointerException if the lookup returns null;
                // NEARBY passes its lookup result straight through.
                POINT -> Content.PointContent(RouteCore.getPointById(id)!!)
                EVENT -> Content.PointContent(Event.getById(id)!!)
                NEARBY -> Content.PointContent(NearByPoint.getById(id))
                ROUTE -> Content.RouteContent(RouteCore.getRouteById(id)!!)
                ROUTE_POINT -> Content.RoutePointContent(RouteCore.getPointById(id)!!)
                VIEW_CONTENT -> Content.ViewContentContent((parcelable as ViewContent?)!!)
                PLACE -> Content.PlaceContent((parcelable as Place?)!!)
                // build() never writes SCREEN_ID, so an AD intent must have that string added
                // separately or this throws.
                AD -> Content.AdContent((parcelable as Ad?)!!, AdScreen.from(extras.getString("SCREEN_ID")!!))
                GENERIC_EVENT -> Content.NewEventContent((parcelable as EventsScreens?)!!)
            }
        }
    }
}
