/*
 * Describes one screen view, read from JSON, and loads its typed content list from the API.
 * Getters and flag methods turn the nullable JSON fields into defaults. contentObservable() is the
 * entry point: it keeps a BehaviorSubject in the transient fields and reuses it while contents
 * exist for the current language. Otherwise createObservable() starts a new typed fetch through
 * loadContents(), which records the language and stores the list on success. In maintenance mode
 * no fetch is started; only cached data or an error is returned.
 */
package com.zalletra.screens.model

import com.google.gson.annotations.SerializedName
import com.zalletra.ads.AdScreen
import com.zalletra.app.t
import com.zalletra.content.Content
import com.zalletra.guest.GuestHelper
import com.zalletra.guest.InMaintenanceException
import com.zalletra.screens.model.ViewType.*
import com.zalletra.services.API
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.io.Serializable
import pt.beware.RouteCore.Point
import pt.beware.common.Localization

data class AppView(val id: Int = 0,
                   @SerializedName("name") val nameCode: String? = null,
                   val screenId: Int = 0,
                   private val viewContentTypeId: Int = 0,
                   val viewContentTypeCode: String? = null,
                   private val displayOrder: Int? = null,
                   val mapTemplateId: Int? = null,
                   @SerializedName("webViewURL")
                   private var webViewURLCode: String? = null,
                   @SerializedName("hasDynamicLink")
                   private var hasDynamicLink: Boolean? = false,
                   @SerializedName("requireStayToOpenWebView")
                   private var requireStayToOpenWebView: Boolean? = false,
                   val requestTypeId: Int? = null,
                   private val timeChange: String? = null,
                   @SerializedName("_links")
                   val links: AppViewLink? = null,
                   @SerializedName("shortcutName")
                   private val shortcutNameCode: String? = null,
                   private val isExpanded: Boolean? = null,
                   val shortcutIcon: String? = null,
                   val openInBrowser : Boolean? = null,
                   @SerializedName("activateTab")
                   private var activateTab: Boolean? = true
                   ): Serializable {

    /**
     * Computed once per instance: a null code throws inside the try, and an unknown code makes
     * valueOf throw; both give OTHER.
     */
    val type: ViewType by lazy {
        try {
            ViewType.valueOf(viewContentTypeCode!!)
        } catch (e: Exception) {
            ViewType.OTHER
        }
    }

    val name: String
        get() = t(nameCode)
    /**
     * Empty string when nameCode is null.
     */
    val nameEN: String
        get() = nameCode?.let { Localization.tfEN(it) } ?: ""

    /**
     * Null whenever shortcutIcon is null, whatever shortcutNameCode holds.
     */
    val shortcutName: String?
        get() = if(hasShortcut()) Localization.ttf(shortcutNameCode, nameCode ?: "") else null

    val webViewURL: String?
        get() {
            val t = webViewURLCode?.trim()
            return if(t?.isNotEmpty() == true) {
                Localization.tOrNull(t) ?: t
            } else null
        }

    /**
     * These turn a null JSON flag into its default: false, true and false.
     */
    fun hasDynamicLink() = hasDynamicLink ?: false

    fun activateTab() = activateTab ?: true

    fun requireStayToOpenWebView() : Boolean = requireStayToOpenWebView ?: false

    fun hasShortcut() = shortcutIcon != null
    fun isExpanded() = isExpanded ?: true
    /**
     * Content cache, kept out of serialization; contentsLang is the language the cache was
     * requested in.
     */
    @Transient
    private var contents: List<Content<*>>? = null
    @Transient
    private var contentsLang: String? = null
    @Transient
    private var contentObservable: Observable<GenericLoader<Content<Any>>>? = null

    /**
     * A null contents list marks the loader as still loading; the point hooks do nothing unless a
     * subclass overrides them.
     */
    open class GenericLoader<C : Content<*>>(val contents: List<C>? = null, val showMap : Boolean=false, val showAd : AdScreen?=null) {
        private val isLoading = contents == null
        fun isLoading() = isLoading
        open fun doWithPoints(t: (points: List<Point>) -> Unit) {}
        open fun doIfPoints(t: () -> Unit) {}
        open fun contentIsBlank(content : Content<*>) : Boolean
            = content.description.isBlank() && (content.url.isNullOrBlank() && content.imageUrlsSync.isEmpty())
    }

    class ViewContentLoader(contents: List<Content.ViewContentContent>? = null) : GenericLoader<Content.ViewContentContent>(contents, false)

    class PlaceContentLoader(contents: List<Content.PlaceContent>? = null) : GenericLoader<Content.PlaceContent>(contents, true,AdScreen.Places) {
        /**
         * Each content's original must be a Place for the cast to succeed; nothing is called while
         * loading.
         */
        override fun doWithPoints(t: (List<Point>) -> Unit) = contents?.let { t(it.map { it.original as Place }) } ?: Unit

        override fun doIfPoints(t: () -> Unit) { if (contents != null) t() }
    }

    class EventContentLoader(contents: List<Content.EventContent>? = null) : GenericLoader<Content.EventContent>(contents, true,AdScreen.Events) {
        /**
         * Same as the place loader, but each original must be an EventsScreens.
         */
        override fun doWithPoints(t: (List<Point>) -> Unit) = contents?.let { t(it.map { it.original as EventsScreens }) } ?: Unit

        override fun doIfPoints(t: () -> Unit) { if (contents != null) t() }
    }


    class RouteContentLoader(contents: List<Content.RouteContent>? = null) : GenericLoader<Content.RouteContent>(contents,false, AdScreen.Collections)

    private fun <T, C : Content<out T>, L : GenericLoader<out C>> loadContents(fetchAndConvert : (String,String) -> Single<L>) : Maybe<L> {
        /**
         * With no contents link, the Maybe completes empty and no request is made.
         */
        val contentsUrl = links?.contents ?: return Maybe.empty()
        val lang = checkNotNull(Localization.getCurrentLanguage())
        /**
         * Recorded before the request, so it is set even if the fetch later fails.
         */
        contentsLang = lang
        /**
         * Only a successful fetch fills the cache that hasLoadedContents() checks.
         */
        return fetchAndConvert(contentsUrl,lang).doOnSuccess { contents = it.contents }.toMaybe()
    }

    private fun loadViewContents() : Maybe<ViewContentLoader> {
        return loadContents { c, l -> API.getViewContents(c,l).map { ViewContentLoader(it.map { Content.ViewContentContent(it) }) } }
    }

    private fun loadPlaceContents() : Maybe<PlaceContentLoader> {
        return loadContents { c, l -> API.getPlaceContents(c,l).map { PlaceContentLoader(it.map { Content.PlaceContent(it) }) } }
    }

    private fun loadRouteContents() : Maybe<RouteContentLoader> {
        return loadContents { c, l -> API.getRouteContents(c,l).map { RouteContentLoader(it.map { Content.RouteContent(it) }) } }
    }

    private fun loadEventContents() : Maybe<EventContentLoader> {
        return loadContents { c, l -> API.getEventContents(c,l).map { EventContentLoader(it.map{ Content.EventContent(it) })} }
    }

    private fun hasLoadedContents() : Boolean {
        // A language change drops the cached list, so the next call sees it as unloaded.
        if( contentsLang == Localization.getCurrentLanguage())
        {
            return contents != null
        }
        else{
            contents = null
        }
        return false
    }

    fun contentObservable() : Observable<out GenericLoader<Content<Any>>> {

       return if (GuestHelper.get().isInMaintenance()) {
            // In maintenance nothing new is fetched: cached data is returned only if it was loaded
            // for the current language.
            if (contentObservable == null || !hasLoadedContents()) {
                Observable.error(InMaintenanceException(GuestHelper.get().maintenanceText()))
            } else {
                contentObservable!!
            }
        }
        else{
            // Rebuilt when there is no subject yet, the language changed, or no contents were
            // stored (still loading or failed).
            if(contentObservable == null || Localization.getCurrentLanguage() != contentsLang || contents == null ) {
                contentObservable = createObservable()
            }
            contentObservable!!
        }
    }

    // Starts with an empty (still loading) loader and then emits the loaded one.
    private fun createObservable() : BehaviorSubject<GenericLoader<Content<Any>>> {
        val loader : Maybe<out GenericLoader<*>>
                = when(type) {
            COLLECTIONS -> loadRouteContents()
            GENERIC_CONTENT -> loadViewContents()
            PLACES -> loadPlaceContents()
            EVENTS -> loadEventContents()
            else -> throw IllegalStateException("Type $type is not handled by this class")
        }
        val emptyLoader
                = when(type) {
            COLLECTIONS -> RouteContentLoader()
            GENERIC_CONTENT -> ViewContentLoader()
            PLACES -> PlaceContentLoader()
            EVENTS -> EventContentLoader()
            else -> throw IllegalStateException("Type $type is not handled by this class")
        }

        // Subscribers get the placeholder at once, then the loaded loader. The fetch starts here,
        // not on first subscription. An empty Maybe leaves only the placeholder, and errors go to
        // the subject.
        val subject = BehaviorSubject.createDefault<GenericLoader<Content<Any>>>(emptyLoader as GenericLoader<Content<Any>>)
        loader.subscribe({ subject.onNext(it as GenericLoader<Content<Any>>) }, { subject.onError(it) })
        return subject
    }

    companion object {
        /**
         * Only type and name are set, so links is null and content loading yields nothing.
         */
        @JvmStatic
        @JvmOverloads
        fun makeView(viewType: ViewType, nameCode : String? = null) = AppView(nameCode = nameCode, viewContentTypeCode = viewType.toString())
        /**
         * The URL goes into webViewURLCode, so webViewURL trims and localizes it like JSON data.
         */
        fun makeWebView(url : String, title : String) = AppView(nameCode = title, viewContentTypeCode = WEBVIEW.toString(), webViewURLCode = url)

    }
}
