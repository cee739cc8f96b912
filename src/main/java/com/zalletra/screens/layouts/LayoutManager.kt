/*
 * Drives a RecyclerView screen through loading, error, list and empty states for a list of content
 * items. showList looks at the first item to pick a content type, which is stored in the companion
 * and so shared by every instance. From that type and the app view's expanded flag it then chooses
 * the decoration, the inner adapter and the layout manager. The subclass's inner adapter is
 * wrapped in AdAdapter, which adds one header row holding an ad or a spacer; for 15 or more
 * compact items the header also holds a search field that filters the inner adapter and reports
 * results through onFilter. Because of that header, list positions are one ahead of inner-adapter
 * positions, and the decorations, span lookup, analytics and empty-state checks all allow for
 * this.
 */
package com.zalletra.screens.layouts

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.InsetDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Filterable
import android.widget.HeaderViewListAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renleren.common.extensions.canLog
import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.ads.AdScreen
import com.zalletra.ads.SmallAdView
import com.zalletra.app.BaseApp
import com.zalletra.app.t
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.utils.Utils
import com.zalletra.content.Content
import com.zalletra.screens.GenericContentFragment
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.Place
import com.jakewharton.rxbinding3.widget.textChanges

import io.fabric.sdk.android.services.common.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Route

/**
 * Subclasses supply the compact and expanded adapters, and root must contain every view looked up
 * below. The default context uses fragment.context!!, so building this from a detached fragment
 * without passing a context throws.
 */
abstract class LayoutManager<T: Content<*>>(root: ViewGroup, val appView: AppView,
                                            val fragment: GenericContentFragment,
                                            val context: Context = fragment.context!!) {
    companion object {
        private val TAG = LayoutManager::class.java.simpleName
        /**
         * Each showList call rewrites this for all instances, so the latest call decides what
         * ifAdvertisingRequired returns everywhere.
         */
        var contentType: ContentType = ContentType.NotDefined
        /**
         * Called with the inner adapter's items after each search filter pass completes; all
         * instances share this one callback.
         */
        var onFilter: ((List<Content<*>>) -> Unit)? = null
    }
    private val loadingContainerView: ViewGroup = root.findViewById(R.id.loading_container)
    internal val listView: RecyclerView = root.findViewById(R.id.list)
    private val tvEmptyState: TextView = root.findViewById(R.id.tv_empty_state)
    private val emptyState: LinearLayout = root.findViewById(R.id.emptyState)
    private val messageView: TextView = root.findViewById(R.id.message)
    private val progressBar: ProgressBar = root.findViewById(R.id.progress)
    /**
     * Holds the unwrapped adapter from getCompactAdapter or getExpandedAdapter, while
     * listView.adapter holds the AdAdapter that wraps it.
     */
    var listAdapter: RecyclerView.Adapter<BasicViewHolder>? = null
    private var listDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Only a change from false to true sends analytics; setting true again, or setting false, just
     * stores the value.
     */
    var sendAnalytics: Boolean = false
        set(value) {
            if (value && !field) {
                // Unwraps down to the expanded adapter: a HeaderViewListAdapter gives its wrapped
                // adapter, and an AdAdapter is replaced by listAdapter's arrayAdapter when
                // listAdapter is an AdapterConverter, or by null when it is not.
                var adapter: Any? = listView.adapter
                if (adapter is HeaderViewListAdapter) adapter = adapter.wrappedAdapter
                if (adapter is AdAdapter<*, *>) adapter = (listAdapter as? AdapterConverter<*, *>)?.arrayAdapter
                if (adapter is GenericExpandedContentAdapter<*>) {
                    listView.layoutManager as LinearLayoutManager
                    (listView.layoutManager as LinearLayoutManager).let {
                        val firstVisibleItemPosition = it.findFirstVisibleItemPosition()
                        val lastVisibleItemPosition = it.findLastVisibleItemPosition()
                        // Position 0 is the header row, so the loop starts at 1 and index - 1 maps
                        // to the inner item; for example, visible positions 0..4 report inner
                        // items 0..3. When nothing is visible both positions are -1 and the range
                        // 1..-1 is empty.
                        for (index in maxOf(firstVisibleItemPosition, 1)..lastVisibleItemPosition) {
                            val content = (adapter.getItem(index - 1) as? Content<*>)
                                    ?.takeIf { it.isRequestable }
                            if (content != null) StatisticConstants.RequestsMarketplace.openScreenWithRequest(content.fullAnalyticsLabel)
                        }
                    }

                    // Passes the flag on to the expanded adapter only after the rows already on
                    // screen have been reported.
                    adapter.sendAnalytics = value
                }
            }
            field = value
        }

    /**
     * Hides the list and shows the loading container with the spinner and localized loading text;
     * showList hides the container again.
     */
    fun showLoading() {
        listView.visibility = View.GONE
        loadingContainerView.visibility = View.VISIBLE
        messageView.visibility = View.VISIBLE
        messageView.text = t("Label_wdaa_loading")
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Reuses the loading container for the message and hides the spinner; messageView's visibility
     * is not set here, so it stays as showLoading or the layout left it.
     */
    fun showError(message: String) {
        listView.visibility = View.GONE
        loadingContainerView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        messageView.text = message
    }

    /**
     * Only the first item's original decides the type: Place gives places, Event gives events,
     * Route gives collections, and an empty list or any other original gives NotDefined.
     */
    private fun checkItemsType(contents: List<T>) {
        contentType = when (contents.firstOrNull()?.original) {
            is Place -> {
                ContentType.IsPlaces
            }
            is Event -> {
                ContentType.IsEvents
            }
            is Route -> {
                ContentType.IsCollections
            }
            else -> {
                ContentType.NotDefined
            }
        }
    }

    private fun customMarginsRequired(): Boolean = contentType == ContentType.IsPlaces || contentType == ContentType.IsCollections

    /**
     * The type is set before the decoration, adapter and layout manager are chosen, and the
     * previous decoration is removed first so that repeated calls do not stack offsets.
     */
    fun showList(contents: List<T>, showTitles: Boolean, showAd: AdScreen? = null): Disposable? {
        listView.visibility = View.VISIBLE
        loadingContainerView.visibility = View.GONE
        checkItemsType(contents)
        // The expanded layout applies only when no type was detected and the app view is expanded,
        // so a list of places is always shown compact.
        val isExpanded = contentType == ContentType.NotDefined && appView.isExpanded()
        listDecoration?.let { listView.removeItemDecoration(it) }
        when {
            isExpanded -> {
                // The spacing is 10 dp in pixels; at density 2.0, for example, the padding is 20
                // px.
                listView.addItemDecoration(SpanDecoration((10 * ImageUtils.density).roundToInt(), ifAdvertisingRequired()).also { listDecoration = it })
                listAdapter = getExpandedAdapter(contents, showTitles)
            }
            contentType == ContentType.IsPlaces -> {
                listView.addItemDecoration(GridSpanDecoration((10 * ImageUtils.density).roundToInt()).also { listDecoration = it })
                listAdapter = getCompactAdapter(contents, showTitles)
            }
            else -> {
                listView.addItemDecoration(SpanDecoration((10 * ImageUtils.density).roundToInt(), ifAdvertisingRequired()).also { listDecoration = it })
                listAdapter = getCompactAdapter(contents, showTitles)
            }
        }
        // The wrapper adds the header row at position 0, and the search box is requested only for
        // 15 or more items in compact mode.
        listView.adapter = AdAdapter(context, listAdapter!!, contentType, ifAdvertisingRequired(), ifSearchBoxRequired(contents.size, isExpanded))
        // Places get a two-column grid; every other list, compact or expanded, gets a single
        // column.
        if (isExpanded) setupLinearLayoutManager()
        else when {
            contentType == ContentType.IsPlaces -> setupGridLayoutManager(ifAdvertisingRequired())
            else -> setupLinearLayoutManager()
        }
        emptyStateDataObserver()
        // This first check uses the inner adapter's count, which has no header row; later changes
        // are checked by the observer.
        checkIfEmptyStateIsNeeded(listAdapter!!.itemCount)
        return null
    }

    /**
     * Every detected type puts an ad in the header; with NotDefined the header is a plain spacer.
     */
    private fun ifAdvertisingRequired(): Boolean = contentType == ContentType.IsPlaces || contentType == ContentType.IsEvents || contentType == ContentType.IsCollections

    private fun setupLinearLayoutManager() {
        listView.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Two-column grid in which the header and any row chosen by Utils.isBigImageRequired span both
     * columns, while other rows take one column.
     */
    private fun setupGridLayoutManager(ifAdvertisingRequired: Boolean) {
        val layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        val cuantos = 2
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With an ad header, position 0 is full width and later positions are shifted by one
            // before asking Utils; position 3 of 11 rows, for example, asks about item 2 of 10.
            // Without one, the raw position and count are passed, so the spacer header is sized by
            // the same rule as the items.
            override fun getSpanSize(position: Int): Int = if (ifAdvertisingRequired) {
                if (position == 0) cuantos
                else if (Utils.isBigImageRequired(position - 1, listView.adapter!!.itemCount - 1)) {
                    cuantos
                } else 1
            } else {
                if (Utils.isBigImageRequired(position, listView.adapter!!.itemCount)) cuantos
                else 1
            }
        }
        listView.layoutManager = layoutManager
    }

    /**
     * Listens on the AdAdapter, which passes the inner adapter's onChanged on as
     * notifyDataSetChanged, so a filter pass or a data change re-runs the empty-state check.
     */
    private fun emptyStateDataObserver() {
        listView.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                // The header row is left out of the count, so an empty list shows
                // the empty state.
                checkIfEmptyStateIsNeeded(listView.adapter!!.itemCount - 1)
            }
        })
    }

    /**
     * Any non-zero count hides the empty state, and zero shows it with the localized text.
     */
    private fun checkIfEmptyStateIsNeeded(itemsCount: Int) {
        if (itemsCount != 0)
            emptyState.visibility = View.GONE
        else {
            emptyState.visibility = View.VISIBLE
            tvEmptyState.text = t("Nothing_to_show")
        }
    }

    /**
     * Does nothing unless the app view is expanded; otherwise it reports every requestable item in
     * the given list, visible or not, unlike the sendAnalytics setter, which reports only visible
     * rows.
     */
    fun <T : Content<*>> sendOpenAnalyticsForAll(contents: List<T>) {
        if (!appView.isExpanded()) return

        contents
                .filter { it.isRequestable }
                .forEach { StatisticConstants.RequestsMarketplace.openScreenWithRequest(it.fullAnalyticsLabel) }
    }

    /**
     * For example, 14 items never get a search box, 15 compact items do, and expanded lists never
     * do.
     */
    private fun ifSearchBoxRequired(size: Int, expandedContents: Boolean): Boolean {
        return size >= 15 && !expandedContents
    }

    /**
     * Outer edges get padding plus 7 dp and inner edges half the padding, so two neighbouring
     * cells leave one full padding between them; the header at position 0 gets no offsets.
     */
    class GridSpanDecoration(private val padding: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            if (parent.getChildAdapterPosition(view) != 0) {
                val layoutManager = parent.layoutManager as GridLayoutManager
                val spanCount = layoutManager.spanCount
                val spanIndex = (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex
                val spanSize = (view.layoutParams as GridLayoutManager.LayoutParams).spanSize
                // At density 2 with padding 20, the left column gets left 34 and right 10, the
                // right column gets left 10 and right 34, and a full-width row gets 34 on both
                // sides.
                if (spanIndex == 0) outRect.left = padding + (7 * ImageUtils.density).roundToInt()
                else outRect.left = padding / 2
                if (spanIndex + spanSize == spanCount) outRect.right = padding + (7 * ImageUtils.density).roundToInt()
                else outRect.right = padding / 2
                outRect.top = 0
                outRect.bottom = 0
                // The swap changes only cells whose two sides differ; full-width rows already have
                // equal sides.
                if (isLayoutRTL(parent)) {
                    val swap = outRect.left
                    outRect.left = outRect.right
                    outRect.right = swap
                }
            }
        }

        private fun isLayoutRTL(parent: RecyclerView): Boolean = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * In a single column, every row gets padding plus 7 dp on both sides and no vertical offset;
     * with the flag set the header at position 0 is skipped, otherwise it is padded like any other
     * row.
     */
    class SpanDecoration(private val padding: Int, val ifAdvertisingRequired: Boolean) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            if (ifAdvertisingRequired) {
                if (childAdapterPosition == 0) return
            }
            outRect.left = padding + (7 * ImageUtils.density).roundToInt()
            outRect.right = padding + (7 * ImageUtils.density).roundToInt()
            outRect.top = 0
            outRect.bottom = 0
            if (isLayoutRTL(parent)) {
                val swap = outRect.left
                outRect.left = outRect.right
                outRect.right = swap
            }
        }

        private fun isLayoutRTL(parent: RecyclerView): Boolean = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Wraps an inner adapter and adds one header row first; every other position p maps to inner
     * position p - 1 for view types, holder creation and binding.
     */
    class AdAdapter<T: RecyclerView.ViewHolder, Q: RecyclerView.Adapter<T>>(
            val context: Context, private val originalAdapter: Q,
            private val currentContentType: ContentType?, private val advertisingRequired: Boolean,
            private val searchBoxRequired: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Passing onChanged on makes the wrapper's observers, including the empty-state observer,
         * run after filtering; the inner adapter's finer-grained notifications are not passed on.
         */
        init {
            originalAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    notifyDataSetChanged()
                }
            })
        }

        /**
         * Always one more than the inner count, so an empty inner list still shows the header.
         */
        override fun getItemCount(): Int = originalAdapter.itemCount + 1

        /**
         * Hides the soft keyboard as soon as the user starts dragging the list, so the search
         * field's keyboard closes on scroll.
         */
        private val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) CommonUtils.hideKeyboard(rv.context, rv.rootView)
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            recyclerView.addOnScrollListener(scrollListener)
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            recyclerView.removeOnScrollListener(scrollListener)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The first row is a header holding the ad (or a spacer) and, for long lists, the search box
            return if (viewType == 1000) {
                if (advertisingRequired) {
                    // The ad screen follows the content type, and places and any other type both
                    // use the places screen.
                    val screen: AdScreen = when (currentContentType) {
                        ContentType.IsEvents -> AdScreen.from("EVENTS")
                        ContentType.IsCollections -> AdScreen.from("COLLECTIONS")
                        else -> AdScreen.from("PLACES")
                    }
                    val adView = SmallAdView.wrapped(context, screen)
                    // Makes the header at least 7 dp tall even when the ad view has no content.
                    adView.minimumHeight = (7 * ImageUtils.density).roundToInt()
                    return when {
                        searchBoxRequired -> {
                            val liner = getBasicLinearLayout(context)
                            liner.addView(adView)
                            liner.addView(setSearchField(context))
                            BasicViewHolder(liner)
                        }
                        else -> BasicViewHolder(adView)
                    }
                } else {
                    // Without ads, a blank 7 dp view is the spacer.
                    val view = View(context)
                    view.minimumHeight = (7 * ImageUtils.density).roundToInt()
                    if (searchBoxRequired) {
                        val liner = getBasicLinearLayout(context)
                        liner.addView(view)
                        liner.addView(setSearchField(context))
                        return BasicViewHolder(liner)
                    } else return BasicViewHolder(view)
                }
            } else {
                originalAdapter.onCreateViewHolder(parent, viewType)
            }
        }

        /**
         * The inner adapter must implement Filterable, or this cast throws when the box is built,
         * and it must be an AdapterConverter, or the cast in the callback throws when a filter
         * pass completes. Text changes are debounced by 200 ms, so typing four letters quickly
         * runs one filter instead of four; filter results come back later, and onFilter then gets
         * the inner adapter's items.
         */
        private fun setupSearchBox(etFilter: EditText): Disposable = (originalAdapter as Filterable).filter.let { filter ->
            etFilter.textChanges()
                    .debounce(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        filter.filter(it) {
                            onFilter?.invoke((originalAdapter as AdapterConverter<*, *>).items)
                        }
                    }
                    .let {
                        // Subscription logging is attached only when canLog is set.
                        val sub = if (canLog) it
                                .doOnSubscribe { Log.v(TAG, "Search [Subscribe]"+ (if (CodeUtils.isMainThread()) " [MainThread]" else "")) }
                        else it

                        // Errors are logged, not thrown; a CompositeException logs each inner
                        // cause on its own line.
                        sub
                                .subscribe({
                                }, { throwable ->
                                    if (throwable is CompositeException) {
                                        Log.w(TAG, "Search: error: " + throwable.message)
                                        throwable.exceptions.forEach { throwable2 -> Log.w(TAG, "  \\--> Search: error " + throwable2.message, throwable2) }
                                    } else {
                                        Log.w(TAG, "Search: error: $throwable", throwable)
                                    }
                                }, { Log.d(TAG, "Search: completed") })
                    }
        }

        /**
         * Full-width vertical container with wrap-content height that stacks the header view above
         * the search field.
         */
        private fun getBasicLinearLayout(context: Context): LinearLayout {
            val liner = LinearLayout(context)
            liner.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            liner.orientation = LinearLayout.VERTICAL
            return liner
        }

        /**
         * Builds the field and wires filtering at once, so each header holder creation makes its
         * own field and subscription. The background is a rounded rectangle with a 15 dp radius,
         * inset 17 dp at the sides and 10 dp at the top, and the text padding sits inside that
         * inset; at density 2 the left inset is 34 px and the left text padding 54 px.
         */
        private fun setSearchField(context: Context, tintColor: Int = BaseApp.theme().colorOverColorOverImage()): AppCompatEditText {
            val etFilter = AppCompatEditText(context)
            etFilter.setSingleLine()
            etFilter.hint = t("search")
            etFilter.setTextColor(tintColor)
            etFilter.setHintTextColor(Color.LTGRAY)
            etFilter.isFocusable = true
            etFilter.visibility = View.VISIBLE
            val insetLeft = (17 * ImageUtils.density).roundToInt()
            val insetTop = (10 * ImageUtils.density).roundToInt()
            val insetRight = (17 * ImageUtils.density).roundToInt()
            val insetBottom = (0 * ImageUtils.density).roundToInt()
            etFilter.background = InsetDrawable(ShapeUtils.makeRoundRectDrawable((15 * ImageUtils.density).roundToInt(), 0xFFF2F2F3.toInt()), insetLeft, insetTop, insetRight, insetBottom)
            etFilter.compoundDrawablePadding = (8 * ImageUtils.density).roundToInt()
            etFilter.setPadding((27 * ImageUtils.density).roundToInt(), (20 * ImageUtils.density).roundToInt(), (27 * ImageUtils.density).roundToInt(), (10 * ImageUtils.density).roundToInt())
            // The search icon takes the same tint as the text and sits in the left compound slot,
            // 8 dp from the text.
            Image.res(R.drawable.ic_search_black_24dp).tint(tintColor).placeOn(etFilter, CompoundPlacement.LEFT)
            etFilter.id = Int.MAX_VALUE
            setupSearchBox(etFilter)
            return etFilter
        }

        /**
         * Position 0 always reports the header type; position 5, for example, returns the inner
         * adapter's type for item 4.
         */
        override fun getItemViewType(position: Int): Int = if (position == 0) 1000 else originalAdapter.getItemViewType(position - 1)
        /**
         * The header has nothing to bind because its views are fully built in onCreateViewHolder.
         * The unchecked cast to T depends on non-header holders having come from the inner
         * adapter's onCreateViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = if (position == 0) {
        } else {
            originalAdapter.onBindViewHolder(holder as T, position - 1)
        }
    }

    /**
     * Both return the unwrapped adapter, which showList wraps, so implementations use inner
     * positions starting at 0 with no header.
     */
    protected abstract fun getCompactAdapter(contents: List<T>, showTitles: Boolean): RecyclerView.Adapter<BasicViewHolder>
    protected abstract fun getExpandedAdapter(contents: List<T>, showTitles: Boolean): RecyclerView.Adapter<BasicViewHolder>
    /**
     * Set from the first item's original in checkItemsType; NotDefined covers empty lists and
     * originals of any other kind.
     */
    enum class ContentType { IsPlaces, IsCollections, IsEvents, NotDefined  }
}
