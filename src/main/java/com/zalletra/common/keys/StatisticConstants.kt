/*
 * Defines analytics names and helpers that turn app objects into category, action and label
 * triples for an injected Analytics service. Two top-level extension properties build REQUEST
 * labels. The StatisticConstants object holds category, action and screen names, and its nested
 * objects, one per app area, format labels from domain objects and then call event or screen.
 * Every helper goes through those two functions, which use an Analytics instance that Koin
 * resolves on first use. AppForDirections maps the navigation or ride app the user picked to an
 * action name and a label prefix.
 */
package com.zalletra.common.keys

import com.zalletra.services.EntityRequest
import com.zalletra.services.RequestType
import android.app.Activity
import android.net.Uri
import com.zalletra.common.Analytics
import com.zalletra.content.Content
import com.zalletra.guestassistant.requests.RequestContentType
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.ScreenType
import com.zalletra.services.Entity
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Route

//Labels
val EntityRequest.fullAnalyticsLabel: String
    get() = "REQUEST:$requestTypeId:${requestType?.nameEN}"

/**
 * Builds the same REQUEST:id:name shape as the EntityRequest label above; a request type with id 7
 * and English name Taxi yields REQUEST:7:Taxi.
 */
val RequestType.fullAnalyticsLabel: String
    get() = "REQUEST:$id:$nameEN"

object StatisticConstants : KoinComponent {

    const val kChatSourceHome = "HOME"

    const val kStatScreenHome = "HOME_SCREEN"

    const val kStatActionOpenDescriptionLink = "OPEN_DESCRIPTION_LINK"
    const val kStatActionOpenDescriptionEmail = "OPEN_DESCRIPTION_EMAIL"
    const val kStatActionOpenDescriptionTel = "OPEN_DESCRIPTION_TEL"


    const val kStatCategoryChat = "CHAT"
    const val kStatActionSend = "SEND"

    const val kStatActionList = "LIST"
    const val kStatCategoryPlacesCategory = "PLACES_CATEGORY"

    const val kStatScreenSettings = "SETTINGS_SCREEN"

    /**
     * Private names are reachable only from this object and its nested objects, which use them in
     * the Chat and Accommodation helpers.
     */
    private const val kStatActionPost = "POST"
    private const val kStatActionRegisterName = "REGISTER_NAME"
    private const val kStatActionRegisterContact = "REGISTER_CONTACT"

    const val kStatActionRequestUber = "UBER_REQUEST"
    const val kStatActionRequestCabify = "REQUEST_CABIFY"
    const val kStatActionRequestGPCabify = "REQUEST_GP_CABIFY"
    const val kStatActionDirectionsGoogle =  "DIRECTIONS_GOOGLE"
    const val kStatActionDirectionsCityMapper = "DIRECTIONS_CITYMAPPER"
    const val kStatActionDirectionsWaze = "DIRECTIONS_WAZE"

    const val kStatActionOpenLink = "OPEN_LINK"

    const val kStatLabelYes = "YES"
    const val kStatLabelNo = "NO"

    const val kStatSplashScreen = "SPLASH_SCREEN"

    const val kStatActionAcceptPolicy = "ACCEPT_POLICY"
    private const val kStatActionContacts = "CONTACTS"
    private const val kStatActionEntityInfo = "ENTITIY_INFO"
    private const val kStatActionFacilities = "FACILITIES"
    private const val kStatActionFacilityDetail = "FACILITY_DETAIL"
    const val kStatActionFilter = "FILTER"
    private const val kStatActionListNearby = "LIST_NEARBY"
    const val kStatActionMapList = "MAP_LIST"
    private const val kStatActionRequests = "REQUESTS"
    const val kStatActionSelect = "SELECT"
    const val kStatActionSelectCollections = "SELECT_COLLECTIONS"
    const val kStatActionSelectCustom = "SELECT_CUSTOM"
    const val kStatActionSelectEntitiesByCity = "SELECT_ENTITIES_BY_CITY"
    const val kStatActionSelectEntity = "SELECT_ENTITY"
    const val kStatActionSelectEvents = "SELECT_EVENTS"
    const val kStatActionSelectFlights = "SELECT_FLIGHTS"
    const val kStatActionSelectGroup = "SELECT_GROUP"
    const val kStatActionSelectHotel = "SELECT_HOTEL"
    const val kStatActionSelectLocalExpert = "SELECT_LOCAL_EXPERT"
    const val kStatActionSelectNews = "SELECT_NEWS"
    const val kStatActionSelectPlaces = "SELECT_PLACES"
    const val kStatActionSelectSettings = "SELECT_SETTINGS"
    const val kStatActionSelectWeather = "SELECT_WEATHER"
    private const val kStatCategoryAccommodations = "ACCOMMODATIONS"
    private const val kStatCategoryCollections = "COLLECTIONS"
    private const val kStatCategoryContent = "CONTENT"
    const val kStatCategoryCustom = "CUSTOM"
    private const val kStatCategoryEvents = "EVENTS"
    const val kStatCategoryHome = "HOME"
    const val kStatCategoryLocalExpert = "LOCAL_EXPERT"
    private const val kStatCategoryNearby = "NEARBY"
    private const val kStatCategoryPlaces = "PLACES"
    const val kStatCategoryRequests = "REQUESTS"
    const val kStatCategoryRequestsMarketplace = "REQUESTS_MARKETPLACE"
    const val kStatRequestFormActivity = "REQUEST_FORM"
    const val kStatScreenCollectionDetail = "COLLECTIONS_DETAIL_SCREEN"
    const val kStatScreenCollections = "COLLECTIONS_SCREEN"
    const val kStatScreenConcierge = "CONCIERGE_SCREEN"
    const val kStatScreenContentDetail = "CONTENT_DETAIL"
    const val kStatScreenCustom = "CUSTOM_SCREEN"
    const val kStatScreenEventDetail = "EVENT_DETAIL_SCREEN"
    const val kStatScreenEvents = "EVENTS_SCREEN"
    const val kStatScreenGroup = "GROUP_SCREEN"
    const val kStatScreenLocalExpert = "LOCAL_EXPERT_SCREEN"
    const val kStatScreenNearby = "NEARBY_SCREEN"
    const val kStatScreenPlaceDetail = "PLACE_DETAIL_SCREEN"
    const val kStatScreenPlaces = "PLACES_SCREEN"
    const val kStatScreenWeather = "WEATHER_SCREEN"
    const val kStatShowPolicy = "SHOW_POLICY"

    /**
     * Resolved through Koin on first access, so an Analytics binding must be registered before any
     * helper here is called.
     */
    val analytics: Analytics by inject()

    /**
     * The label is passed on untouched and may be a String, a number or null, since the helpers
     * below supply all three.
     */
    fun event(category: String, action: String, label: Any? = null) = analytics.event(category, action, label)

    fun screen(activity: Activity, name: String?) = analytics.screen(activity, name)

    /**
     * Builds an action from a tab's type name, id and English name; a PLACES tab with id 12 named
     * Beaches gives OPEN_PLACES_12:Beaches.
     */
    fun analyticsForTab(tab: AppView): String = String.format("OPEN_%s_%s:%s", tab.type.name, tab.id, tab.nameEN)

    // Maps the link scheme to the matching "open description" action
    val Uri.asOpenDescriptionAction: String
        get() = when (scheme) {
            "tel" -> kStatActionOpenDescriptionTel
            "mailto" -> kStatActionOpenDescriptionEmail
            else -> kStatActionOpenDescriptionLink
        }

    /**
     * Home-screen events, all recorded under the HOME category.
     */
    object Home {
        fun showPolicy() =  event(StatisticConstants.kStatCategoryHome, StatisticConstants.kStatShowPolicy)
        fun acceptedPolicy() = event(StatisticConstants.kStatCategoryHome, StatisticConstants.kStatActionAcceptPolicy)

        /**
         * The when has no else branch, so each ScreenType case must be listed here; Unknown throws
         * IllegalStateException, so callers must never pass it.
         */
        fun actionFor(screenType: ScreenType): String {
            return when (screenType) {
                ScreenType.ENTITY -> {
                    StatisticConstants.kStatActionSelectEntity
                }
                ScreenType.PLACES -> {
                    StatisticConstants.kStatActionSelectPlaces
                }
                ScreenType.COLLECTIONS -> { StatisticConstants.kStatActionSelectCollections}
                ScreenType.EVENTS -> {

                    StatisticConstants.kStatActionSelectEvents
                }
                ScreenType.LOCAL_EXPERT -> {
                    StatisticConstants.kStatActionSelectLocalExpert
                }
                ScreenType.ENTITIES_BY_CITY -> {
                    StatisticConstants.kStatActionSelectEntitiesByCity
                }
                ScreenType.HOTEL -> {
                    StatisticConstants.kStatActionSelectHotel
                }
                ScreenType.GROUPMEMBERS -> {
                    StatisticConstants.kStatActionSelectHotel
                }
                ScreenType.NEWS -> {
                    StatisticConstants.kStatActionSelectNews
                }
                ScreenType.FLIGHTS -> {
                    StatisticConstants.kStatActionSelectFlights
                }
                ScreenType.WEATHER -> {
                    StatisticConstants.kStatActionSelectWeather
                }
                ScreenType.Other -> {
                    StatisticConstants.kStatActionSelectCustom
                }
                ScreenType.Unknown -> {
                    throw IllegalStateException("This should not happen.")
                }
            }
        }

        /**
         * screenId becomes the label and may be null; a ScreenType.Unknown value throws before
         * anything is recorded.
         */
        fun clickMenu(screenType: ScreenType, screenId: String?) {
            event(StatisticConstants.kStatCategoryHome, actionFor(screenType), screenId)
        }

        fun clickWeather() = event(StatisticConstants.kStatCategoryHome, StatisticConstants.kStatActionSelectWeather)

        fun clickSettings() = event(StatisticConstants.kStatCategoryHome, StatisticConstants.kStatActionSelectSettings)

        fun clickAssistant() = event(StatisticConstants.kStatCategoryHome, "SELECT_ASSISTANT")

        fun clickChooseGroup() = event(StatisticConstants.kStatCategoryHome, StatisticConstants.kStatActionSelectGroup)
    }

    /**
     * Route events under COLLECTIONS, labelled by route id and English name.
     */
    object Collections {
        const val CATEGORY = StatisticConstants.kStatCategoryCollections

        /**
         * The id goes through toInt() before formatting, giving labels such as 42:Old Town Walk.
         */
        fun getLabel(route: Route) = "${route.originalRouteId.toInt()}:${route.nameEn}"
        fun select(route: Route) = event(CATEGORY, StatisticConstants.kStatActionSelect, getLabel(route))
        fun list() = event(CATEGORY, StatisticConstants.kStatActionList)
        /**
         * The action follows the URI scheme through asOpenDescriptionAction: tel records
         * OPEN_DESCRIPTION_TEL, mailto records OPEN_DESCRIPTION_EMAIL, and any other scheme
         * records OPEN_DESCRIPTION_LINK.
         */
        fun openDescriptionLink(route: Route, uri: Uri) = event(CATEGORY, uri.asOpenDescriptionAction, getLabel(route))

        object Screens {
            fun list(activity: Activity) = screen(activity, StatisticConstants.kStatScreenCollections)
            // Returns the screen name without recording anything, unlike list, which reports the
            // screen itself.
            fun detail() = StatisticConstants.kStatScreenCollectionDetail
        }
    }

    object Contents {
        const val CATEGORY = StatisticConstants.kStatCategoryContent

        /**
         * Content labels come from fullAnalyticsLabel; description links pick their action by URI
         * scheme, as in Collections.
         */
        fun select(content: Content<*>) = event(CATEGORY, StatisticConstants.kStatActionSelect, content.fullAnalyticsLabel)

        fun openDescriptionLink(content: Content<*>, uri: Uri) = event(CATEGORY, uri.asOpenDescriptionAction, content.fullAnalyticsLabel)

    }

    object Events {
        const val CATEGORY = StatisticConstants.kStatCategoryEvents

        fun getLabel(event: Event) = "${event.id}:${event.nameEn}"
        /**
         * Sends two events with the same id:name label: SELECT under EVENTS, then one under
         * PLACES_CATEGORY whose action is the event's English subtype name.
         */
        fun select(event: Event) = event(CATEGORY, StatisticConstants.kStatActionSelect, getLabel(event)).also {
            event(StatisticConstants.kStatCategoryPlacesCategory, event.subTypeNameEN, getLabel(event))
        }
        fun list() = event(CATEGORY, StatisticConstants.kStatActionList)
        /**
         * Upper-cases with the default locale, so a filter named music is recorded as MUSIC.
         */
        fun filter(label: String) = event(CATEGORY, StatisticConstants.kStatActionFilter, label.toUpperCase())
        fun mapList() = event(CATEGORY, StatisticConstants.kStatActionMapList)
        fun openLink(event: Event) = event(CATEGORY, StatisticConstants.kStatActionOpenLink, getLabel(event))
        fun openDescriptionTel(event: Event) = event(CATEGORY, StatisticConstants.kStatActionOpenDescriptionTel, getLabel(event))
        fun openDescriptionLink(event: Event) = event(CATEGORY, StatisticConstants.kStatActionOpenDescriptionLink, getLabel(event))
        /**
         * The label joins the app's constant name with id and name rather than nameEn, e.g.
         * WAZE:15:Jazz Night.
         */
        fun directions(event: Event, app: AppForDirections) = event(CATEGORY, app.action(), app.labelPrefix() + ":${event.id}:${event.name}")

        object Screens {
            fun list(activity: Activity) = screen(activity, StatisticConstants.kStatScreenEvents)
        }
    }

    /**
     * Nearby point events; select, openLink and the description helpers share the id:nameEn label.
     */
    object Nearby {
        const val CATEGORY = StatisticConstants.kStatCategoryNearby

        fun getLabel(nearby: NearByPoint) = "${nearby.id}:${nearby.nameEn}"
        fun select(nearby: NearByPoint) = event(CATEGORY, StatisticConstants.kStatActionSelect, getLabel(nearby)).also {
            // Strips a leading wdaa_ from the subtype, so wdaa_restaurant is recorded as
            // restaurant; other subtypes pass through unchanged.
            event(kStatCategoryPlacesCategory, nearby.subType.removePrefix("wdaa_"), getLabel(nearby))
        }
        fun list() = event(CATEGORY, StatisticConstants.kStatActionList)
        fun filter(label: String) = event(CATEGORY, StatisticConstants.kStatActionFilter, label.toUpperCase())
        fun openLink(nearby: NearByPoint) = event(CATEGORY, StatisticConstants.kStatActionOpenLink, getLabel(nearby))
        fun openDescriptionTel(nearby: NearByPoint) = event(CATEGORY, StatisticConstants.kStatActionOpenDescriptionTel, getLabel(nearby))
        fun openDescriptionLink(nearby: NearByPoint) = event(CATEGORY, StatisticConstants.kStatActionOpenDescriptionLink, getLabel(nearby))
        /**
         * Same label layout as the other directions helpers: the app constant name, then id and
         * name.
         */
        fun directions(nearby: NearByPoint, app: AppForDirections) = event(CATEGORY, app.action(), app.labelPrefix() + ":${nearby.id}:${nearby.name}")
    }

    object Places {
        const val CATEGORY = StatisticConstants.kStatCategoryPlaces

        /**
         * The label uses anyId and the English name, while the directions helper below uses id and
         * name.
         */
        fun getLabel(point: Point) = "${point.anyId}:${point.nameEn}"
        /**
         * As with events, a SELECT under PLACES is followed by a PLACES_CATEGORY event whose
         * action is the English subtype name.
         */
        fun select(point: Point) = event(CATEGORY, StatisticConstants.kStatActionSelect, getLabel(point)).also {
            event(StatisticConstants.kStatCategoryPlacesCategory, point.subTypeNameEN, getLabel(point))
        }
        fun list() = event(CATEGORY, StatisticConstants.kStatActionList)
        fun filter(name: String) = event(CATEGORY, StatisticConstants.kStatActionFilter, name.toUpperCase())
        fun mapList() = event(CATEGORY, StatisticConstants.kStatActionMapList)
        fun openLink(point: Point) = event(CATEGORY, StatisticConstants.kStatActionOpenLink, getLabel(point))
        fun openDescriptionTel(point: Point) = event(CATEGORY, StatisticConstants.kStatActionOpenDescriptionTel, getLabel(point))
        fun openDescriptionLink(point: Point) = event(CATEGORY, StatisticConstants.kStatActionOpenDescriptionLink, getLabel(point))
        fun directions(point: Point, app: AppForDirections) = event(CATEGORY, app.action(), app.labelPrefix() + ":${point.id}:${point.name}")

        object Screens {
            fun list(activity: Activity) = screen(activity, StatisticConstants.kStatScreenPlaces)
        }
    }

    object Requests {
        /**
         * A member extension usable only inside Requests; id 3 with English name Laundry gives
         * 3:Laundry.
         */
        fun RequestType.asLabel() = "${id}:${nameEN}"

        /**
         * Joins SELECT_, the type name or UNKNOWNTYPE, then FORM or WEB, then _REQUEST; type FOOD
         * with isForm true gives SELECT_FOOD_FORM_REQUEST, and a null type with false gives
         * SELECT_UNKNOWNTYPE_WEB_REQUEST.
         */
        fun actionFor(type: RequestContentType?, isForm: Boolean): String {
            return StringBuilder().apply {
                append("SELECT_")
                append(type?.name ?: "UNKNOWNTYPE")
                append("_")
                append(if (isForm) "FORM" else "WEB")
                append("_REQUEST")
            }.toString()
        }

        /**
         * The content string, possibly null, is the label; openForm differs only in passing true
         * for the form flag.
         */
        fun openWeb(contentType: RequestContentType?, content: String?) {
            val asAction = actionFor(contentType, false)
            event(StatisticConstants.kStatCategoryRequests, asAction, content)
        }

        fun openForm(contentType: RequestContentType?, content: String?) {
            val asAction = actionFor(contentType, true)
            event(StatisticConstants.kStatCategoryRequests, asAction, content)
        }

        /**
         * Records the raw id as the label, whether a number or null.
         */
        fun select(contentId: Number?) = event(StatisticConstants.kStatCategoryRequests, StatisticConstants.kStatActionSelect, contentId)

        fun sendForm(requestType: RequestType) = event(StatisticConstants.kStatCategoryRequests, StatisticConstants.kStatActionSend, requestType.asLabel())
    }

    object RequestsMarketplace {
        private const val kStatActionOpenScreenWithRequest: String = "OPEN_SCREEN_WITH_REQUEST"
        const val kStatActionRequestButtonPressed: String = "REQUEST_BUTTON_PRESSED"
        const val kStatActionBook: String = "BOOK"

        /**
         * Key of the last open event sent; openScreenWithRequest reads and resets it to drop an
         * immediate repeat.
         */
        private var lastSent: String? = null

        /**
         * Wraps any object with Content.fromOriginal and reuses that content's label.
         */
        fun <T : Any> openScreenWithRequest(obj: T) = openScreenWithRequest(Content.fromOriginal(obj).fullAnalyticsLabel)
        fun openScreenWithRequest(content: Content<*>) = openScreenWithRequest(content.fullAnalyticsLabel)

        /**
         * Appends the source in parentheses, e.g. REQUEST:5:Spa (home); a missing requestType
         * prints as null inside the label.
         */
        @JvmStatic fun openScreenWithRequest(source: String, request: EntityRequest) =
                openScreenWithRequest("REQUEST:${request.requestTypeId}:${request.requestType?.nameEN} (${source})")

        /**
         * Drops back-to-back repeats: the first call with X sends and stores open+X, a second call
         * with X matches, sends nothing and resets lastSent to null, and a third call with X sends
         * again; a different label in between always sends.
         */
        fun openScreenWithRequest(label: String) {
            val openKey = "open+$label"
            val toSend = if (lastSent == openKey) { null } else { openKey }
            if (toSend != null) event(StatisticConstants.kStatCategoryRequestsMarketplace, kStatActionOpenScreenWithRequest, label)
            lastSent = toSend
        }

        /**
         * Sent on every call, with no repeat check unlike openScreenWithRequest.
         */
        fun requestButtonPressed(label: String) = event(StatisticConstants.kStatCategoryRequestsMarketplace, kStatActionRequestButtonPressed, label)
        fun book(label: String) = event(StatisticConstants.kStatCategoryRequestsMarketplace, kStatActionBook, label)
    }

    object LocalExpert {
        fun list() = event(StatisticConstants.kStatCategoryLocalExpert, StatisticConstants.kStatActionList)

        object Screens {
            fun list(activity: Activity) = screen(activity, StatisticConstants.kStatScreenLocalExpert)
        }
    }

    /**
     * Accommodation events; most record the entity id as the label, and all are JvmStatic so Java
     * callers skip INSTANCE.
     */
    object Accommodation {
        /**
         * The action comes from analyticsForTab, so a tab with type name HOTEL, id 4 and English
         * name Rooms records OPEN_HOTEL_4:Rooms with label 4:Rooms.
         */
        @JvmStatic fun openTab(appView: AppView) = event(StatisticConstants.kStatCategoryAccommodations, analyticsForTab(appView), "${appView.id}:${appView.nameEN}")

        @JvmStatic fun info(entity: Entity) = event(StatisticConstants.kStatCategoryAccommodations, StatisticConstants.kStatActionEntityInfo, entity.id)

        @JvmStatic fun contacts(entity: Entity) = event(StatisticConstants.kStatCategoryAccommodations, StatisticConstants.kStatActionContacts, entity.id)

        @JvmStatic fun requests(entity: Entity) = event(StatisticConstants.kStatCategoryAccommodations, StatisticConstants.kStatActionRequests, entity.id)

        @JvmStatic fun facilities(entity: Entity) = event(StatisticConstants.kStatCategoryAccommodations, StatisticConstants.kStatActionFacilities, entity.id)

        @JvmStatic fun facilityDetail(ent: Entity) = event(StatisticConstants.kStatCategoryAccommodations, StatisticConstants.kStatActionFacilityDetail, ent.id)

        @JvmStatic fun listNearBy(entity: Entity) = event(StatisticConstants.kStatCategoryAccommodations, StatisticConstants.kStatActionListNearby, entity.id)

        @JvmStatic fun select(entity: Entity) = event(StatisticConstants.kStatCategoryAccommodations, StatisticConstants.kStatActionSelect, entity.id)

        @JvmStatic fun directions(entity: Entity, app: AppForDirections) = event(StatisticConstants.kStatCategoryAccommodations, app.action(), app.labelPrefix() + ":${entity.id}:${entity.name}")
    }

    /**
     * Chat events; each label is the value passed in, whether a source, a name, a phone or a
     * concierge id.
     */
    object Chat {
        fun select(source: String) = event(StatisticConstants.kStatCategoryChat, StatisticConstants.kStatActionSelect, source)

        @JvmStatic fun registerName(name: String) = event(StatisticConstants.kStatCategoryChat, StatisticConstants.kStatActionRegisterName, name)

        @JvmStatic fun registerPhone(phone: String) = event(StatisticConstants.kStatCategoryChat, StatisticConstants.kStatActionRegisterContact, phone)

        @JvmStatic fun post(conciergeId: Int) = event(StatisticConstants.kStatCategoryChat, StatisticConstants.kStatActionPost, conciergeId)
    }

    object Webview {
        /**
         * The whole URL is the label under the WEBVIEW category.
         */
        fun open(url: String) = event("WEBVIEW", "OPEN_URL", url)
    }

    object Custom {
        /**
         * Same tab action and id:name label as Accommodation.openTab, but under CUSTOM.
         */
        fun openTab(appView: AppView) = event(StatisticConstants.kStatCategoryCustom, analyticsForTab(appView), "${appView.id}:${appView.nameEN}")
    }

    /**
     * The external app picked for directions or a ride; action maps each constant to its action
     * name, and labelPrefix gives the constant name.
     */
    enum class AppForDirections {
        GMAPS,
        UBER,
        CITYMAPPER,
        WAZE,
        CABIFY,
        GP_CABIFY;

        /**
         * Records directly under a category chosen by the caller; UBER with id 9 and label Hotel
         * gives action UBER_REQUEST and label UBER:9:Hotel, and a null id prints as null.
         */
        fun send(category: String, id: Int?, label: String) {
            val action = when (this) {
                GMAPS -> kStatActionDirectionsGoogle
                UBER -> kStatActionRequestUber
                CITYMAPPER -> kStatActionDirectionsCityMapper
                WAZE -> kStatActionDirectionsWaze
                CABIFY -> kStatActionRequestCabify
                GP_CABIFY -> kStatActionRequestGPCabify
            }

            // This local label shadows the parameter, which is still the one read on the
            // right-hand side.
            val label = "${toString()}:${id}:${label}"
            event(category, action, label)
        }

        // above can be redefined as this composition:
        fun action() = when (this) {
            GMAPS -> kStatActionDirectionsGoogle
            UBER -> kStatActionRequestUber
            CITYMAPPER -> kStatActionDirectionsCityMapper
            WAZE -> kStatActionDirectionsWaze
            CABIFY -> kStatActionRequestCabify
            GP_CABIFY -> kStatActionRequestGPCabify
        }

        /**
         * The enum has no toString override, so this is the constant name, e.g. GP_CABIFY; action
         * and labelPrefix together yield the same action and label start that send builds.
         */
        fun labelPrefix() = toString()
    }
}
