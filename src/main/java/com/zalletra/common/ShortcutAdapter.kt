package com.zalletra.common

import android.content.Context
import android.content.res.Resources
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.math.roundToInt

/**
 * Shows shortcuts (round buttons with a label) from a stream of lists; each new list replaces
 * the shown one. The stream is followed while the adapter is attached to a RecyclerView.
 */
class ShortcutAdapter(private val context: Context, private val shortcuts: Observable<List<ShortcutItem>>) : RecyclerView.Adapter<ShortcutViewHolder>() {

    private var items: List<ShortcutItem> = emptyList()

    /** The subscription to the shortcuts, while attached. */
    var disposable: Disposable? = null
        private set

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        disposable?.dispose()
        disposable = shortcuts
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    items = it
                    notifyDataSetChanged()
                }, { Log.w(TAG, "shortcuts: error: $it", it) })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        disposable?.dispose()
        disposable = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutViewHolder =
            ShortcutViewHolder(AppCompatTextView(parent.context))

    override fun onBindViewHolder(holder: ShortcutViewHolder, position: Int) {
        holder.setupFromShortcutItem(items[position])
    }

    override fun onViewRecycled(holder: ShortcutViewHolder) {
        holder.onRecycle()
    }

    override fun getItemCount(): Int = items.size

    companion object {
        private val TAG = ShortcutAdapter::class.java.simpleName

        /** Size in px of a shortcut's round button (50 dp). */
        val BTN_SIZE: Int get() = (50 * ImageUtils.density).roundToInt()

        /** Size in px of the icon inside the button (26 dp). */
        val ICON_SIZE: Int get() = (26 * ImageUtils.density).roundToInt()

        fun shortcutDrawableMaker(resources: Resources, regularColor: Int, pressedColor: Int): ShortcutDrawableMaker =
                ShortcutDrawableMaker(resources, regularColor, pressedColor)
    }
}
