/*
 * Wraps server calls in static companion functions. Most of them return a Bolts Task from
 * MySightApi.Get(), either requesting a flag query such as entities=true or loading a named JSON
 * file. The screen-content calls take a contents URL, set its language and bridge the Task into an
 * RxJava Single. Nested holder classes then unwrap the lists and run afterDeserialization on each
 * item. Route contents reuse routes already known to RouteCore, and new routes are stored and have
 * their descriptions fetched before they are emitted. The private constructor keeps the class from
 * being instantiated.
 */
package com.zalletra.services

import android.location.Location
import bolts.Task
import com.renleren.common.utils.JSONDeserializable
import com.renleren.common.utils.Log
import com.google.gson.annotations.SerializedName
import com.zalletra.common.Registry
import com.zalletra.screens.model.EventsScreens
import com.zalletra.screens.model.Place
import com.zalletra.screens.model.ViewContent
import io.reactivex.Completable
import io.reactivex.Single
import kotlin.reflect.KClass
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCore
import pt.beware.RouteCore.RouteScreens
import pt.beware.RouteCore.Sync.MySightApi

class API private constructor() {

    /**
     * Response shape for the time-zone lookup: zoneName carries the result, and message is read
     * only to explain a missing zone.
     */
    class InternalTimeZone {
        val zoneName: String? = null
        val message: String? = null
    }

    /**
     * Carries the applicationid returned by pin validation; -1 is its constructor default.
     */
    class ServerResponse(@SerializedName("applicationid") val applicationId: Int = -1) {
        override fun toString() = "ServerResponse{applicationid=$applicationId}"
    }

    class InternalViewContentsJSON: JSONDeserializable {
        internal var contents: ArrayList<ViewContent>? = null
        /**
         * Each deserialized item gets its own afterDeserialization pass, and a missing list is
         * skipped rather than failing.
         */
        override fun afterDeserialization() {
            contents?.forEach { it.afterDeserialization() }
        }
    }

    class InternalPlaceContentsJSON: JSONDeserializable {
        internal var contents: ArrayList<Place>? = null
        override fun afterDeserialization() {
            contents?.forEach { it.afterDeserialization() }
        }
    }

    class InternalEventContentsJSON: JSONDeserializable {
        internal var contents: ArrayList<EventsScreens>? = null
        override fun afterDeserialization() {
            contents?.forEach { it.afterDeserialization() }
        }
    }

    class InternalRoutesScreensContentsJSON: JSONDeserializable {
        /**
         * Binds the JSON key contents to this field, which getRoutes turns into Route objects.
         */
        @SerializedName("contents")
        var contentsToMap: ArrayList<RouteScreens>? = null

        /**
         * A route already known to RouteCore is emitted directly. Otherwise a Route is built from
         * the screen fields, stored, and emitted only after its description fetch succeeds.
         * concatEager subscribes to all of them at once but keeps screen order, so screens [A, B]
         * yield [routeA, routeB] even if B finishes first. A null list yields an empty list.
         */
        fun getRoutes(): Single<List<Route>> {
            val contentsToMap: List<RouteScreens> = this.contentsToMap ?: emptyList()
            return contentsToMap
                    .map { screen ->
                        RouteCore.getRouteById(screen.id)?.let {
                            Single.just(it)
                        } ?: Route(screen.id, screen.name, screen.multimedia, screen.originalCollectionId, screen.description, screen.distance, screen.executionTime).let { route ->
                            route.store()
                            // Bridges the Bolts description task into Rx. If the fetch faults, the
                            // whole getRoutes Single fails; tryOnError does not throw when the
                            // stream is already disposed.
                            Completable.create { emitter ->
                                RouteCore.getCore().fetchRouteDescriptionTask(route).continueWith { task ->
                                    if (task.isFaulted) emitter.tryOnError(task.error) else emitter.onComplete()
                                }
                            }.toSingle { route }
                        }

                    }.let { Single.concatEager(it).toList() }
        }
        /**
         * Nothing to post-process here, because route screens are resolved in getRoutes.
         */
        override fun afterDeserialization() = Unit
    }

    companion object {
        private val TAG = API::class.java.simpleName

        @Suppress("SpellCheckingInspection")
        @JvmStatic
        fun getEntity() : Task<EntityRepository.EntityData> {
            Log.d(TAG, "Overriding app id")
            // Passes null instead of an appId of -1 to the get overload.
            return MySightApi.Get().get("entities=true", Registry.appId.takeIf { it != -1 }, EntityRepository.EntityData::class.java)
        }


        @JvmStatic
        fun getEntity(appId: Int): Task<EntityRepository.EntityData> {
            return MySightApi.Get().get("entities=true", appId, EntityRepository.EntityData::class.java)
        }

        /**
         * Same entities=true query as getEntity, but through the overload with no app id argument.
         * Each read of the property starts a new request.
         */
        @JvmStatic
        val entitySilent: Task<EntityRepository.EntityData>
            get() = MySightApi.Get().get("entities=true", EntityRepository.EntityData::class.java)

        @JvmStatic
        fun loadEntity(): Task<EntityRepository.EntityData> {
            // Reads entities.json through load instead of issuing the entities=true request.
            return MySightApi.Get().load("entities.json", EntityRepository.EntityData::class.java)
        }

        private fun getNearbyPoints(): Task<NearByPoint.NearPointsData> {
            return MySightApi.Get().get("points=true", NearByPoint.NearPointsData::class.java)
        }

        /**
         * Delegates unchanged to the private points request.
         */
        @JvmStatic
        fun getNearbyPointsV2(): Task<NearByPoint.NearPointsData> {
            return getNearbyPoints()
        }

        @JvmStatic
        fun getEvents(): Task<Event.EventsData> {
            return MySightApi.Get().get("events=true", Event.EventsData::class.java)
        }

        @JvmStatic
        val configuration: Task<ConfigurationData>
            get() = MySightApi.Get().get("appbaseconfig=true", ConfigurationData::class.java)

        @JvmStatic
        fun loadConfiguration(): Task<ConfigurationData> {
            return MySightApi.Get().load("appbaseconfig.json", ConfigurationData::class.java)
        }

        /**
         * Issues the same appbaseconfig request as configuration.
         */
        @JvmStatic
        val configurationSilent: Task<ConfigurationData>
            get() = MySightApi.Get().get("appbaseconfig=true", ConfigurationData::class.java)


        fun getTimeZone(lat: Double?, lon: Double?): Single<String> {
            // The zone name is mapped out afterward, and a response without zoneName fails the
            // Single with the server message included.
            return Single.create<InternalTimeZone> { emitter ->
                val url = "http://api.timezonedb.com/?lat=$lat&lng=$lon&format=json&key=YOUR_TIMEZONEDB_KEY"
                MySightApi.Get().getByUrl(url, InternalTimeZone::class.java).continueWith { task ->
                    if (task.isFaulted) {
                        emitter.tryOnError(task.error)
                    } else {
                        // A successful task with a null result is still reported as an error, so
                        // the Single never emits null.
                        task.result?.let { emitter.onSuccess(it) } ?: emitter.tryOnError(NullPointerException("Task result is null! If you expect a null, use the Completable version."))
                    }
                }
            }.map { it.zoneName ?: throw RuntimeException("Time API didn't return correctly. [" + it.message + "]") }
        }


        fun sendCoordinates(location: Location): Task<Void> {
            // The original app id is used only when it is positive; otherwise toString() on null
            // produces the text null for groupAppId.
            val originalIds = Registry.originalAppId?.takeIf { it > 0 }.toString()
            // Parameters follow the appusagegeolocation flag and are separated by semicolons, e.g.
            // ;reflat=38.7;reflong=-9.1.
            val url = "appusagegeolocation=true" +
                    ";reflat=" + location.latitude +
                    ";reflong=" + location.longitude +
                    ";deviceid=" + Registry.deviceId +
                    ";groupAppId=" + originalIds
            // Posts an empty body and expects no typed response.
            return MySightApi.Get().post(url, "", Void::class.java)
        }

        @JvmStatic
        fun getPin(pin: CharSequence): Task<ServerResponse> {
            // Rejects empty or non-digit pins by throwing before any request is made, e.g. "12a4"
            // throws while "1234" is sent.
            if (pin.isEmpty() || !pin.all { it.isDigit() }) throw IllegalArgumentException("Pin is not numeric!")
            return MySightApi.Get().get("pinvalidation=true;pin=" + pin, 12, ServerResponse::class.java, false)
        }

        // The contents URL carries a "language=null" placeholder that is filled with the requested language.
        private fun <T: JSONDeserializable> getScreenContents(contentsURL: String, language: String, clazz: KClass<T>): Single<T> {
            // Only the first occurrence of the placeholder is replaced, and a URL without it is
            // used unchanged.
            val url = contentsURL.replaceFirst("language=null".toRegex(), "language=$language")
            // The host is read when this function is called, and the relative URL is appended to
            // it. The request itself runs on each subscription.
            val host = MySightApi.Get().host
            return Single.create { emitter ->
                MySightApi.Get().getByUrl(host + url, clazz.java).continueWith { task ->
                    if (task.isFaulted) {
                        emitter.tryOnError(task.error)
                    } else {
                        task.result?.let { emitter.onSuccess(it) } ?: emitter.tryOnError(NullPointerException("Task result is null! If you expect a null, use the Completable version."))
                    }
                }
            }
        }

        fun getViewContents(contentsURL: String, language: String): Single<List<ViewContent>> {
            // A null contents list becomes an empty list rather than an error.
            return getScreenContents(contentsURL, language, InternalViewContentsJSON::class).map { it.contents ?: emptyList() }
        }

        fun getPlaceContents(contentsURL: String, language: String): Single<List<Place>> {
            return getScreenContents(contentsURL, language, InternalPlaceContentsJSON::class).map { it.contents ?: emptyList() }
        }

        fun getRouteContents(contentsURL: String, language: String): Single<List<Route>> {
            // Unlike the other content calls, this one flatMaps into getRoutes, so it completes
            // only after any new routes are stored and described.
            return getScreenContents(contentsURL, language, InternalRoutesScreensContentsJSON::class).flatMap { it.getRoutes() }
        }

        fun getEventContents(contentsURL: String, language: String): Single<List<EventsScreens>> {
            return getScreenContents(contentsURL, language, InternalEventContentsJSON::class).map { it.contents ?: emptyList() }
        }

        /**
         * Takes an absolute URL, unlike getScreenContents, which prefixes the host. It applies the
         * same rule that a null result is an error.
         */
        fun <T: Any> getURL(url: String, clazz: KClass<T>): Single<T> {
            return Single.create<T> { emitter ->
                MySightApi.Get().getByUrl(url, clazz.java).continueWith { task ->
                    if (task.isFaulted) {
                        emitter.tryOnError(task.error)
                    } else {
                        task.result?.let { emitter.onSuccess(it) } ?: emitter.tryOnError(NullPointerException("Task result is null! If you expect a null, use the Completable version."))
                    }
                }
            }
        }

    }
}
