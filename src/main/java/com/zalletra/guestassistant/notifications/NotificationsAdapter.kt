/*
 * Feeds a RecyclerView from an Observable of NotificationRow lists. It subscribes on attach, swaps
 * in each emitted list on the main thread, redraws every row, and disposes the subscription on
 * detach. getItemViewType maps each row kind to a view type, and onCreateViewHolder builds a bare
 * view for that type. onBindViewHolder then casts the view back and fills it, so all three methods
 * must agree on the kinds. Row ids from NotificationRow serve as stable ids.
 */
package com.zalletra.guestassistant.notifications

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.guestassistant.commonui.makeTextViewForEmpty
import com.zalletra.guestassistant.commonui.sectionView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.math.roundToInt

/**
 * Shows the rows emitted by [rows] while attached to a RecyclerView; each emission replaces the
 * whole list.
 */
class NotificationsAdapter(private val rows: Observable<List<NotificationRow>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each emission replaces the whole list. It stays empty until the first emission, so before
     * then not even the Empty row is shown.
     */
    private var items: List<NotificationRow> = emptyList()
    /**
     * Live subscription to rows, set on attach and disposed on detach.
     */
    private var disposable: Disposable? = null

    init {
        // Ids come from NotificationRow.id, so RecyclerView can match views to rows across the
        // full notifyDataSetChanged refreshes below.
        setHasStableIds(true)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Skips a second subscription while one is live. When disposable is null or already
        // disposed, the comparison with false fails and a new subscription is made.
        if (disposable?.isDisposed == false) return
        // Errors are only logged. After one the stream ends, and the last list stays shown until
        // the adapter is attached again.
        disposable = rows
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Assigned on the main thread, the same thread where RecyclerView reads it in
                // getItemCount and the bind methods.
                items = it
                // Any row may have changed, so every row is redrawn.
                notifyDataSetChanged()
            }, { Log.w(TAG, "Rows error", it) })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Leaves the subscription disposed, so the check on the next attach subscribes again.
        disposable?.dispose()
    }

    override fun getItemCount() = items.size

    /**
     * Uses the row's own id; the Empty row's id is Long.MIN_VALUE.
     */
    override fun getItemId(position: Int) = items[position].id

    override fun getItemViewType(position: Int) = when (items[position]) {
        is NotificationRow.Header -> TYPE_HEADER
        is NotificationRow.Notification -> TYPE_NOTIFICATION
        NotificationRow.Empty -> TYPE_EMPTY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val view: View = when (viewType) {
            TYPE_HEADER -> context.sectionView()
            // The empty-list message is sized to half of the parent's current height.
            TYPE_EMPTY -> makeTextViewForEmpty(t("no_notifications"), context, parent.height / 2, null)
            else -> NotificationView(context)
        }
        // A plain holder is enough: binding looks the row up again and casts itemView by the row's
        // kind.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because getItemViewType chose the view from the same row kind.
        when (val row = items[position]) {
            is NotificationRow.Header -> (holder.itemView as TextView).text = row.text
            is NotificationRow.Notification -> (holder.itemView as NotificationView).bind(row)
            // The empty view's text is set when the view is created, so nothing is bound here.
            NotificationRow.Empty -> Unit
        }
    }

    /** Title, message and time of one notification; unread ones show their title in the theme's colour. */
    private class NotificationView(context: android.content.Context) : LinearLayout(context) {
        private val title = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTypeface(typeface, Typeface.BOLD)
        }
        private val message = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f) }
        private val time = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(Color.GRAY)
        }

        init {
            orientation = VERTICAL
            // 16 dp converted to pixels. For example, density 2.0 gives 32 px at the sides and 16
            // px at top and bottom.
            val padding = (16 * ImageUtils.density).roundToInt()
            setPadding(padding, padding / 2, padding, padding / 2)
            // Full width, with height taken from the content.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(title)
            addView(message)
            addView(time)
        }

        fun bind(row: NotificationRow.Notification) {
            title.text = row.title
            // A null or blank title is hidden so it leaves no empty line.
            title.visibility = if (row.title.isNullOrBlank()) View.GONE else View.VISIBLE
            // Set on every bind because views are reused between read and unread rows.
            title.setTextColor(if (row.isRead) AppObservables.currentTheme.mainTextColor else AppObservables.currentTheme.colorOverWhite)
            message.text = row.message
            time.text = row.time
        }
    }

    companion object {
        private val TAG = NotificationsAdapter::class.java.simpleName
        /**
         * View types returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_NOTIFICATION = 1
        private const val TYPE_EMPTY = 2
    }
}
