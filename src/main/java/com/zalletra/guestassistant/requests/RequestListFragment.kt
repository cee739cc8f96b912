/*
 * Shows the guest's requests as a RecyclerView built in code. rowsObservable combines
 * app-foreground and server-reachability flags and switches to rowsFor. rowsFor turns each
 * repository request list into row models: an optional offline banner, the shortcut rows, then
 * active and previous sections or an empty-state row. RequestListAdapter is handed that stream and
 * maps each row class to a layout and a binder; tapping a request row opens its detail screen. The
 * adapter's disposable is disposed in onDestroyView.
 */
package com.zalletra.guestassistant.requests

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.FormatterCache
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.extensions.setLpHeight
import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.ObservableSimpleAdapter
import com.renleren.common.utils.ViewUtils
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRouteResolver
import com.zalletra.app.EntityConfig
import com.zalletra.app.GlideApp
import com.zalletra.app.GlideRequests
import com.zalletra.app.t
import com.zalletra.common.ShortcutAdapter
import com.zalletra.guestassistant.GuestAssistantAnalytics
import com.zalletra.guestassistant.GuestAssistantRouting
import com.zalletra.guestassistant.R
import com.zalletra.guestassistant.commonui.makeTextViewForEmpty
import com.zalletra.guestassistant.commonui.sectionView
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import java.util.Locale
import kotlin.math.roundToInt
import org.koin.android.ext.android.inject
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Null when the request has no uniworld part; otherwise the label depends only on its confirmed
 * flag.
 */
val Request.uniworldStateLbl: String? get() = uniworld?.let { if (it.confirmed) "confirmed" else "pending" }
/**
 * Confirmed uniworld requests take the NEW state's color and pending ones take WORKING's; without
 * a uniworld part the result is null.
 */
val Request.uniworldStateColor: Int? get() = uniworld?.let { if (it.confirmed) RequestState.NEW else RequestState.WORKING }?.color

class RequestListFragment : Fragment() {

    private val requestsRepository: RequestsRepository by inject()
    private val glide: GlideRequests by lazy { GlideApp.with(this) }

    /**
     * Computed once, on first use inside rowsFor's map. It blocks that thread until
     * EntityConfig.status yields a Loaded status. If the entity has entity requests, it gives a
     * "how_may_we_help" section plus the shortcuts row; otherwise it gives no rows.
     */
    private val preRows by lazy {
        EntityConfig.status
                .mapNotNull { it as? EntityConfig.Status.Loaded }
                .firstOrError()
                .map { status ->
                    if (status.entity.hasEntityRequests())
                        listOf(RowVM.SectionRowVM(t("how_may_we_help"), 1), RowVM.ShortcutsRowVM)
                    else
                        emptyList<RowVM>()
                }
                .blockingGet()
    }

    private val dateTimeFormatter: DateTimeFormatter =
            FormatterCache.get(Locale.getDefault(), FormatterCache.Style.MediumDateShortTime)

    /**
     * combineLatest re-emits whenever either flag changes, and switchMap drops the previous
     * rowsFor stream. Going to the background therefore cuts the repository subscription, and the
     * list keeps its last rows.
     */
    private val rowsObservable: Observable<List<RowVM>> by lazy {
        Observables.combineLatest(
                AppObservables.system.appInForeground,
                AppObservables.system.serverReachable
        )
                .switchMap { (onForeground, online) -> rowsFor(onForeground, online) }
    }

    /**
     * Lazy, so the context is read on first use in onViewCreated, when the fragment is attached.
     */
    private val adapter: RequestListAdapter by lazy {
        RequestListAdapter(context!!, rowsObservable)
    }

    private fun rowsFor(onForeground: Boolean, online: Boolean): Observable<List<RowVM>> {
        // Observable.never emits nothing and never completes, so the list stays as it was while in
        // the background.
        if (!onForeground) return Observable.never()

        // Requests in state NEW or WORKING form the active group and all others, including a null
        // state, form the previous group. The comparator puts the true key first. For example, 2
        // NEW, 1 WORKING and 3 CLOSED give "your_latest_requests (3)" with three rows, then
        // "previous_requests (3)" with three rows. An empty list becomes null.
        return requestsRepository
                .requestsObservable
                .log(TAG, "rowsObservable1")
                .map { requests ->
                    val sortedRequests: List<RowVM>? = requests
                            .groupBy { it.state == RequestState.NEW || it.state == RequestState.WORKING }
                            .toSortedMap(Comparator { t, _ -> if (t) -1 else 1 })
                            .flatMap { (active, requests) ->
                                listOf(
                                        if (active) RowVM.SectionRowVM("${t("your_latest_requests")} (${requests.size})", 3)
                                        else RowVM.SectionRowVM("${t("previous_requests")} (${requests.size})", 4)
                                ) + requests.map { RowVM.RequestRowVM(it) }
                            }
                            .let { if (it.isEmpty()) null else it }

                    // The final order is the offline banner (only when the server is unreachable),
                    // then preRows, then the grouped rows, or a single NoRequestsRowVM when there
                    // are no requests.
                    listOfNotNull(if (!online) RowVM.Offline else null)
                            .plus(preRows)
                            .plus(sortedRequests ?: listOf(RowVM.NoRequestsRowVM))
                }
                .log(TAG, "rowsObservable2")
    }

    /** Logs the stream's events, disposal and subscription under [tag] when logging is enabled. */
    private fun <T> Observable<T>.log(tag: String, msg: String): Observable<T> {
        // With logging off, the stream is returned untouched, with no extra operators.
        if (!canLog) return this
        var observable = doOnEach { notification ->
            when {
                notification.isOnNext -> Log.d(tag, "$msg [Next: ${notification.value}]")
                notification.isOnError -> Log.d(tag, "$msg [Error: ${notification.error}]")
                notification.isOnComplete -> Log.v(tag, "$msg [Completed]")
                else -> throw NotImplementedError()
            }
        }
        if (canLog) {
            observable = observable.doOnDispose { Log.v(tag, "$msg [Disposed]") }
        }
        if (canLog) {
            observable = observable.doOnSubscribe {
                // Marks subscriptions made on the main thread.
                Log.v(tag, "$msg [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
            }
        }
        return observable
    }

    /**
     * The view is a bare RecyclerView created in code; onViewCreated depends on that type.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            RecyclerView(context!!)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (view !is RecyclerView) throw IllegalStateException("View must be RecyclerView")

        with(view) {
            layoutManager = LinearLayoutManager(this@RequestListFragment.context)
            adapter = this@RequestListFragment.adapter
        }
    }

    fun makeEmptyView(ctx: Context): View {
        val textForEmpty = t("no_requests")
        // Half the screen height in pixels; for example, a 1920-pixel-tall display gives 960.
        val yOffset = ctx.resources.displayMetrics.heightPixels / 2
        // The bell icon is left uncropped and capped at 100 by 100.
        val icon = Image.res(R.drawable.ic_reception_bell).also { it.crop = false }.also { it.maxWidth = 100;it.maxHeight = 100 }
        return makeTextViewForEmpty(textForEmpty, ctx, yOffset, icon)
    }

    fun bindRequest(data: RowVM.RequestRowVM, itemView: View) {
        // Recycled views keep their old image, so a row without an icon clears it explicitly.
        data.icon.let {
            if (it == null) {
                itemView.findViewById<ImageView>(R.id.icon).setImageDrawable(null)
            } else {
                glide.load(it)
                        .placeholder(R.color.Transparent)
                        .into(itemView.findViewById<ImageView>(R.id.icon))
            }
        }

        // Cancelled requests are shown at half opacity.
        itemView.alpha = if (data.isCanceled) 0.5f else 1f
        itemView.findViewById<AppCompatTextView>(R.id.line1).text = data.title
        // The timestamp is shifted to the device's zone before formatting; a null time gives null
        // text.
        itemView.findViewById<AppCompatTextView>(R.id.line2).text = data.time?.atZoneSameInstant(ZoneId.systemDefault())?.format(dateTimeFormatter)
        itemView.findViewById<AppCompatTextView>(R.id.status).text = data.status
        // A corner radius of 3 dp converted to pixels; for example, a density of 2.625 gives
        // 7.875, which rounds to 8.
        itemView.findViewById<AppCompatTextView>(R.id.status).background = ShapeUtils.makeRoundRectDrawable((3 * ImageUtils.density).roundToInt(), data.statusColor)
        // Zero or negative unread counts pass null instead of a number.
        ViewUtils.setVisibleText(itemView.findViewById<TextView>(R.id.unread), data.unreadNoteCount.takeIf { it > 0 }?.toString())
        itemView.setOnClickListener { openRequestDetail(data.requestId) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes the adapter's subscription with the view, since the adapter outlives it in this
        // fragment.
        adapter.disposable?.dispose()
    }

    private fun openRequestDetail(requestId: Long) {
        // A detached fragment has no activity to start from, so the tap is ignored.
        val activity = activity ?: return
        // When the route resolves to no intent, nothing is started.
        AppRouteResolver.asIntent(GuestAssistantRouting.RequestDetail(requestId), activity)
                ?.also { activity.startActivity(it) }
    }

    /**
     * Sends the request-list analytics event and screen only when the fragment becomes visible
     * while attached.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (!isVisibleToUser) return
        val activity = activity ?: return

        GuestAssistantAnalytics.analytics.event("GUEST_ASSISTANT", "REQUEST_LIST", null)
        GuestAssistantAnalytics.analytics.screen(activity, "GUEST_ASSISTANT_REQUEST_LIST")
    }

    /**
     * Rows are identified by their itemId.
     */
    inner class RequestListAdapter(context: Context, observable: Observable<List<RowVM>>) : ObservableSimpleAdapter<RowVM>(context, observable, {
        it.itemId
    }) {

        init {
            // Registers a layout and an optional binder for each row class the row stream can
            // emit.
            models {
                model(RowVM.RequestRowVM::class) {
                    inflate(R.layout.request_row)
                    binding { bindRequest(it, this) }
                }

                model(RowVM.ShortcutsRowVM::class) {
                    inflate(R.layout.shortcuts_recycler_view) {
                        val view = this as RecyclerView
                        // Fixes the shortcuts strip at 83 dp; for example, a density of 3 gives
                        // 249 pixels.
                        view.setLpHeight((83 * ImageUtils.density).roundToInt())
                        val ctx = view.context
                        // The shortcut list is built once at inflation from
                        // AppObservables.requestListAsShortcuts; when that is null the strip gets
                        // no adapter.
                        AppObservables.requestListAsShortcuts?.let {
                            view.adapter = ShortcutAdapter(ctx, Observable.just(it(ctx)))
                        }
                    }
                }

                model(RowVM.SectionRowVM::class) {
                    layout { ctx -> ctx.sectionView() }
                    binding { data -> (this as TextView).text = data.title }
                }

                model(RowVM.NoRequestsRowVM::class) {
                    layout { makeEmptyView(it) }
                }

                model(RowVM.Offline::class) {
                    inflate(R.layout.red_offline)
                    binding { (this as TextView).text = t("Label_wdaa_no_internet")
                    }
                }
            }
        }
    }


    companion object {
        private val TAG = RequestListFragment::class.java.simpleName

        fun newInstance() = RequestListFragment()
    }
}
