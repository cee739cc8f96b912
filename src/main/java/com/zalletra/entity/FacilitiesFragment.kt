/*
 * Shows the current entity's facilities in a list where at most one expandable row is open at a
 * time, and pads a booking button's container toward the bottom of the visible area. onViewCreated
 * finds the list, lets the base class add a header and installs an adapter built from
 * EntityRepository.entity. When the page becomes visible to the user, adjustFooterViews waits for
 * a layout pass where the padding can be computed. That subscription lives in footerDisposable
 * until it is replaced or onDestroyView disposes it.
 */
package com.zalletra.entity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView
import com.zalletra.R
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.services.EntityRepository
import com.zalletra.services.Facility
import com.zalletra.ui.IconInCircle
import com.jakewharton.rxbinding3.view.layoutChanges
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import kotlin.math.max
import kotlin.math.roundToInt

class FacilitiesFragment : BaseFragment() {

    private lateinit var list: ObservableRecyclerView
    private var bookingButton: Button? = null
    /**
     * Pending layout subscription from adjustFooterViews; it is disposed before each new one and
     * when the view is destroyed.
     */
    private var footerDisposable: Disposable? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(TAG, "Loading Facilities")
        return inflater.inflate(R.layout.fragment_facilities, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.findViewById(R.id.scrollview)
        addHeaderIfNeeded(list, view.findViewById<FrameLayout>(R.id.root))
        setAdapter(list)
    }

    override fun onDestroyView() {
        footerDisposable?.dispose()
        footerDisposable = null
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Runs only when the page becomes visible and the fragment is attached to an activity.
        if (!isVisibleToUser) return
        if (activity == null) return
        adjustFooterViews()
    }

    private fun adjustFooterViews() {
        // Each layout change of the list runs this block. A missing button, parent or height
        // returns false, which the filter drops, so the chain waits for the next layout.
        // firstOrError ends the chain after the first success, so the padding is set once per
        // subscription.
        var single: Single<Boolean> = list.layoutChanges().map {
            val bookingButton = bookingButton ?: return@map false
            val buttonRootView = bookingButton.parent as? ViewGroup ?: return@map false
            val root = (this.view?.parent as? ViewGroup)?.measuredHeight ?: return@map false
            var view: View = (buttonRootView.parent as? ViewGroup) ?: return@map false
            // Climbs the ancestors until one is no taller than the fragment view's parent, and
            // uses that ancestor as the visible area.
            while (view.measuredHeight > root) {
                view = view.parent as? View ?: return@map false
            }

            // Pads the button's container so the button sits near the bottom of the visible area
            val padding = (view.height - (100 * ImageUtils.density).roundToInt() -
                    (buttonRootView.y + bookingButton.measuredHeight)).toInt()

            // Example: a view height of 1800 at density 3 subtracts 300. With the container at y
            // 400 and a 150-high button, the padding is 1800 - 300 - 550 = 950. Any negative
            // result becomes 0.
            buttonRootView.setPadding(0, max(0, padding), 0, 0)
            true
        }.filter { it }.firstOrError()

        // Copied into locals for the logging lambdas below.
        val tag = TAG
        val msg = "adjustFooterViews"
        if (canLog) {
            single = single.doOnSubscribe {
                Log.v(tag, msg + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            }
        }
        if (canLog) {
            single = single.doOnDispose { Log.v(tag, "$msg [Disposed]") }
        }
        // Disposing the previous subscription keeps repeated visibility changes from stacking
        // layout listeners.
        footerDisposable?.dispose()
        // Success needs no action. A CompositeException is unpacked so that each inner cause is
        // logged with its own stack trace.
        footerDisposable = single.subscribe(Functions.emptyConsumer(), Consumer<Throwable> { e ->
            if (e is CompositeException) {
                Log.w(tag, "$msg: error: ${e.message}")
                for (inner in e.exceptions) {
                    Log.w(tag, "  \\--> $msg: error ${inner.message}", inner)
                }
            } else {
                Log.w(tag, "$msg: error: $e", e)
            }
        })
    }

    /**
     * Throws if the entity or its facilities are null. The list is copied, and nested scrolling is
     * turned off so the outer scroll container handles scrolling.
     */
    fun setAdapter(recyclerView: ObservableRecyclerView) {
        val context = recyclerView.context
        val entity = EntityRepository.entity!!
        val facilities = entity.facilities!!
        val items = ArrayList<Facility>(facilities)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = FacilitiesRecyclerAdapter(context, items)
        recyclerView.isNestedScrollingEnabled = false
    }


    /**
     * iconUrl records the last icon bound. An async icon that finishes after the holder was
     * rebound to another facility is then dropped.
     */
    class FacilitiesViewHolder(val view: CollapsibleIconTitleImageDescription) : RecyclerView.ViewHolder(view) {
        private var iconUrl: String? = null

        fun bind(facility: Facility, expanded: Boolean) {
            view.title = facility.name
            view.description = facility.description
            // Collapses a doubled slash after "Upload" in the multimedia URL.
            view.multimedia(facility.multimediaURL?.replace("Upload//", "Upload/"))
            view.url(facility.getLink())
            view.setDetailsVisible(expanded)
            view.isActivated = expanded

            // The row is built in code rather than inflated, so it gets full-width, wrap-height
            // params here.
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            iconUrl = facility.iconURL
            if (facility.iconURL != null) {
                val url = facility.iconURL!!
                IconInCircle.iconInCircleAsync(url, 40).continueWith { if (iconUrl == url) view.icon(it.result); null }
            }
        }
    }

    inner class FacilitiesRecyclerAdapter(var context: Context, var items: List<Facility>) : RecyclerView.Adapter<FacilitiesViewHolder>() {
        /**
         * -1 means no row is expanded.
         */
        private var expandedPosition = -1

        /**
         * Expandability is computed once per position when the adapter is created.
         */
        private val expandableItems: List<Boolean> = items.map { isExpandable(it) }
        private val entity = EntityRepository.entity!!

        init {
            // getItemId returns the position, so ids are stable only while the list keeps its
            // order.
            setHasStableIds(true)
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            FacilitiesViewHolder(CollapsibleIconTitleImageDescription(context))

        override fun onBindViewHolder(holder: FacilitiesViewHolder, position: Int) {
            // The listener below uses this value captured at bind time. Each notifyItemChanged
            // rebinds the row, so the captured value stays current.
            val isExpanded = expandedPosition == position

            holder.bind(items[position], isExpanded)

            holder.itemView.setOnClickListener {
                // Example: row 2 is open and row 5 is tapped. Row 2 is refreshed, expandedPosition
                // becomes 5 and row 5 is refreshed. Tapping row 5 again sets it back to -1.
                if (expandedPosition >= 0 && expandedPosition != position) {
                    notifyItemChanged(expandedPosition)
                }
                if (expandableItems[position]) {
                    expandedPosition = if (isExpanded) -1 else position

                    notifyItemChanged(position)

                    if (!isExpanded) {
                        // Records a statistic only when a row opens, not when it closes.
                        StatisticConstants.Accommodation.facilityDetail(entity)
                    }
                } else {
                    // Tapping a row with no details collapses the open row, which was already
                    // refreshed above.
                    expandedPosition = -1
                }
            }
        }

        /**
         * A row can expand if it has any of a description, a multimedia URL or a link.
         */
        private fun isExpandable(item: Facility) = !item.description.isNullOrBlank() || !item.multimediaURL.isNullOrBlank() || !item.getLink().isNullOrBlank()

        override fun getItemId(position: Int) = position.toLong()
    }


}
