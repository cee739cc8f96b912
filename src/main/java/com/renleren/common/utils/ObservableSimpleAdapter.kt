/*
 * Runs the same Observable-fed update path for a SimpleAdapter subclass: items overrides the base
 * property and getId comes from the base constructor. Attaching to a RecyclerView subscribes,
 * detaching disposes, and each new list replaces items on the main thread.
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
 * A SimpleAdapter whose items are supplied by an Observable.
 */
@Suppress("MemberVisibilityCanBePrivate")
open class ObservableSimpleAdapter<T : Any>(context: Context, private val observable: Observable<List<T>>, getId: (T) -> Long) : SimpleAdapter<T>(context, getId) {

	var disposable: Disposable? = null

	override var items: List<T> = emptyList()

	private val TAG: String by lazy { "${javaClass.simpleName}.${System.identityHashCode(this)}" }

	private fun subscribe() {
		if (disposable != null && disposable?.isDisposed == false) return

		// The scan seed is (empty, items), and each later list is paired with the previous second
		// value. So with items empty and lists A then B, the pairs are (empty, empty), which the
		// filter drops, then (empty, A) and (A, B).
		disposable = observable
				.scan<Pair<List<T>, List<T>>>(emptyList<T>() to items, { a, b -> a.second to b })
				.doOnNext { (old, new) -> Log.v(TAG, "next ${old.size} -> ${new.size}") }
				.filter { (old, new) -> !(old.isEmpty() && new.isEmpty()) }
				.map { (old, new) -> new to calculateDiff(old, new, getId) }
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext { (new, result) ->
					Log.i(TAG, "Updating adapter…")
					// When nothing was shown yet, the diff is skipped in favour of
					// notifyDataSetChanged.
					if (items.isNotEmpty()) {
						items = new
						result.dispatchUpdatesTo(this)
					} else {
						items = new
						notifyDataSetChanged()
					}
				}
				.doOnDispose {
					items = emptyList()
				}
				.logSubscribe(TAG, "UpdateAdapter")
				.subscribe(Functions.emptyConsumer(), logError(TAG, "UpdateAdapter"), logCompleted(TAG, "UpdateAdapter"))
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
