/*
 * RecyclerView adapter that shows the latest list emitted by an Observable. It subscribes when
 * attached to a RecyclerView, and it disposes and clears its data when detached. Each emitted list
 * is paired with the one before it and diffed by ID and equality. The result is then applied to
 * data on the main thread. getId supplies both the stable item IDs and DiffUtil's item identity.
 */
package com.renleren.common.utils

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.canLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions

/**
 * Start/stop listening automatically.
 */
abstract class CFRecyclerAdapterBase<T, VH : CFRecyclerViewHolder<T>>(private val observable: Observable<List<T>>,
                                                                      private val getId: (T) -> Long) :
        RecyclerView.Adapter<VH>() {

    init {
        // setHasStableIds is final below, so subclasses cannot turn stable IDs off.
        setHasStableIds(true)
    }

    var disposable: Disposable? = null

    var data: List<T> = emptyList()

    // lazy
    private val TAG: String by lazy { javaClass.simpleName + "." + System.identityHashCode(this) }

    /**
     * Items match by getId, and their contents by equals, so a T without a meaningful equals makes
     * every matched item count as changed.
     */
    private fun calculateDiff(oldList: List<T>, newList: List<T>) = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int)
                = getId(oldList[oldItemPosition]) == getId(newList[newItemPosition])

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int)
                = oldList[oldItemPosition] == newList[newItemPosition]

        override fun getOldListSize() = oldList.size
        override fun getNewListSize() = newList.size
    })

    final override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(hasStableIds)
    }

    fun getItem(position: Int): T = data[position]
    final override fun getItemId(position: Int): Long = getId(data[position])

    final override fun getItemCount(): Int = data.size

    final override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(data[position])
    }

    /**
     * Does nothing while a live subscription exists, so repeated attach calls do not stack
     * subscriptions; after dispose, an error or completion, it subscribes again.
     */
    private fun subscribe() {
        val d = disposable
        if (d == null || d.isDisposed) {
            // scan first emits its seed, (empty, data), then a (previous, new) pair for each list;
            // the filter drops pairs where both lists are empty. The diff in map runs on the
            // upstream's thread, before observeOn.
            var updates = observable.scan(Pair(emptyList<T>(), data), { pair, list -> Pair(pair.second, list) })
                    .doOnNext {
                        Log.v(TAG, "next ${it.first.size} -> ${it.second.size}")
                    }
                    .filter { (o, n) -> o.isNotEmpty() || n.isNotEmpty() }
                    .map({ (old, new) -> Pair(new, calculateDiff(old, new)) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { (list, result) ->
                        Log.i(TAG, "Updating adapter\u2026")

                        // data must be replaced before dispatching, because the notify callbacks
                        // read the new list; from an empty adapter a full notifyDataSetChanged is
                        // used instead.
                        if (data.isNotEmpty()) {
                            data = list
                            result.dispatchUpdatesTo(this@CFRecyclerAdapterBase)
                        } else {
                            data = list
                            notifyDataSetChanged()
                        }
                    }
                    .doOnDispose { data = emptyList() }

            val tag = TAG
            // Subscription logging is attached only when canLog allows it.
            if (canLog) updates = updates.doOnSubscribe(LogSubscribeConsumer(tag, "UpdateAdapter"))
            // All updates happen in doOnNext, so onNext is empty, and errors and completion are
            // only logged.
            disposable = updates.subscribe(
                    Functions.emptyConsumer<Pair<*, *>>(),
                    LogErrorConsumer(tag, "UpdateAdapter"),
                    LogCompleteAction(tag, "UpdateAdapter")
            )
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        Log.d(TAG, "onAttachedToRecyclerView")
        subscribe()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        Log.d(TAG, "onDetachedFromRecyclerView")
        disposable?.dispose()
    }

}
