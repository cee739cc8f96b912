/*
 * Shows in a RecyclerView the lists that an Observable supplies, subscribing when attached and
 * disposing when detached. Each emitted list is paired by scan with the list before it and diffed
 * with calculateDiff on the thread the source emits on. The result is then applied on the main
 * thread, either through the diff result or, when the adapter held nothing, by a full refresh.
 */
package com.renleren.common.utils

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.logCompleted
import com.renleren.common.extensions.logError
import com.renleren.common.extensions.logSubscribe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions

/**
 * An adapter that gets items suplied by an Observable and calculates the diff.
 */
abstract class ObservableAdapter<T, V : RecyclerView.ViewHolder>(val context: Context, private val observable: Observable<List<T>>, val getId: (T) -> Long) : RecyclerView.Adapter<V>() {

	var items: List<T> = emptyList()
	var disposable: Disposable? = null

	init {
		// Stable ids come from getId, which getItemId uses.
		setHasStableIds(true)
	}

	/**
	 * The identity hash tells apart the log lines of several instances of the same adapter class.
	 */
	private val TAG: String by lazy { "${javaClass.simpleName}.${System.identityHashCode(this)}" }

	private fun subscribe() {
		// A live subscription is kept, so attaching to a second RecyclerView does not subscribe
		// again.
		if (disposable != null && disposable?.isDisposed == false) return

		disposable = observable
				.scan<Pair<List<T>, List<T>>>(emptyList<T>() to items, { a, b -> a.second to b })
				.doOnNext { (old, new) -> Log.v(TAG, "next ${old.size} -> ${new.size}") }
				.filter { (old, new) -> !(old.isEmpty() && new.isEmpty()) }
				.map { (old, new) -> new to calculateDiff(old, new, getId) }
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext { (new, result) ->
					Log.i(TAG, "Updating adapter…")
					if (items.isNotEmpty()) {
						items = new
						result.dispatchUpdatesTo(this)
					} else {
						items = new
						notifyDataSetChanged()
					}
				}
				.doOnDispose {
					// Because items is cleared here, the next subscribe seeds the scan with an
					// empty-to-empty pair, which the filter drops.
					items = emptyList()
				}
				.logSubscribe(TAG, "UpdateAdapter")
				.subscribe(Functions.emptyConsumer(), logError(TAG, "UpdateAdapter"), logCompleted(TAG, "UpdateAdapter"))
	}

	override fun getItemCount(): Int = items.size
	override fun getItemId(position: Int): Long = getId(items[position])

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		Log.d(TAG, "onAttachedToRecyclerView")
		subscribe()
	}

	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		Log.d(TAG, "onDetachedFromRecyclerView")
		disposable?.dispose()
	}
}
