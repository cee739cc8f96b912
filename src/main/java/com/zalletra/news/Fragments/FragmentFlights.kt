/*
 * Shows one direction of an airport's flight board, departures or arrivals, chosen by the argument
 * that newInstance stores. On view creation it subscribes to observables exposed by the host
 * FlightActivity. Each flights emission builds a fresh FlightsAdapter, reapplies the current
 * search text and picks between list and empty state. Airport and loading emissions update the
 * header and spinner, and debounced search input drives the adapter's filter. All subscriptions
 * share one CompositeDisposable, which is cleared with the view and disposed with the fragment.
 */
package com.zalletra.news.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.common.PreCachingLinearLayoutManager
import com.zalletra.news.Adapters.FlightsAdapter
import com.zalletra.news.FlightActivity
import com.zalletra.news.Objects.FlightsAdapterObject
import com.zalletra.news.R
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit

class FragmentFlights : Fragment() {
    /**
     * Holds every Rx subscription made in onViewCreated; clearing it in onDestroyView keeps it
     * reusable for a recreated view.
     */
    var disposables: CompositeDisposable = CompositeDisposable()

    companion object {
        private val TAG = FragmentFlights::class.java.simpleName
        private const val FLIGHTS_TYPE = "FLIGHTS_TYPE"
        private const val TAG_DEPARTURES = "DEPARTURES"
        private const val TAG_ARRIVALS = "ARRIVALS"
        // The direction is stored as a string. When read back, anything other than TAG_DEPARTURES,
        // including a missing argument, yields the arrivals list.
        fun newInstance(isDepartures: Boolean): FragmentFlights {
            val fragment = FragmentFlights()
            fragment.arguments = bundleOf(
                FLIGHTS_TYPE to (if (isDepartures) TAG_DEPARTURES else TAG_ARRIVALS)
            )
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.flights_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Null when no arguments were set, which falls through to the arrivals branch below.
        val flightsType = arguments?.getString(FLIGHTS_TYPE)

        requireView().findViewById<RecyclerView>(R.id.flights_list).run {
            layoutManager = PreCachingLinearLayoutManager(requireContext())
        }

        // The result of t is cast to String, so a non-String result would throw
        // ClassCastException.
        requireView().findViewById<AppCompatTextView>(R.id.tv_empty_state).text = t("Nothing_to_show") as String

        // The cast requires the host to be FlightActivity. observeOn moves work to the main thread
        // because the block replaces the adapter and touches views.
        disposables += (activity as FlightActivity).methodGetFlights
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { data ->
                requireView().findViewById<RecyclerView>(R.id.flights_list).run {
                    // Departure rows take destination fields and departure time, while arrival
                    // rows take origin fields and arrival time, so the adapter sees one row shape
                    // for both.
                    adapter = if (flightsType == TAG_DEPARTURES)
                        FlightsAdapter(data.departures.map {
                            FlightsAdapterObject(
                                it.ident, it.airline, it.destinationName, it.destinationCity, it.departuretime, it.status, it.gate, it.terminal, it.destinationIata
                            )
                        }, requireContext())
                    else
                        FlightsAdapter(data.arrivals.map {
                            FlightsAdapterObject(it.ident, it.airline, it.originName, it.originCity, it.arrivaltime, it.status, it.gate, it.terminal, it.originIata)
                        }, requireContext())

                }
                // A new adapter starts unfiltered, so the current search text is reapplied and a
                // refresh keeps the user's query. The observer registered next catches later data
                // changes, and the direct count check covers the state right after the swap.
                applyFilterSearchFlight()
                updateVisibilityUI()
                emptyStateDataObserver()
                // The non-null cast holds because the adapter was just set to a FlightsAdapter
                // above.
                checkIfEmptyStateIsNeeded((requireView().findViewById<RecyclerView>(R.id.flights_list).adapter as FlightsAdapter).itemCount)
            }
            .subscribeLoggingErrors(TAG, "Error when trying to get Flights")


        // Header text is the code and name joined by a space, e.g. code "ABC" and name "Central"
        // give "ABC Central".
        disposables += (activity as FlightActivity).currentAirport
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { requireView().findViewById<AppCompatTextView>(R.id.tv_location).text = it.code + " " + it.name }
            .subscribeLoggingErrors(TAG, "Error when try to set airport name")

        disposables += (activity as FlightActivity).isLoading
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Only true is handled. The spinner is hidden again by checkIfEmptyStateIsNeeded
                // when the next flights list arrives.
                if (it) {
                    activateUiLoading()
                }
            }.subscribeLoggingErrors(TAG, "Error when try to set loading")

        requireView().findViewById<EditText>(R.id.et_search).hint = t("Search_flight") as String
        // Search Flight
        disposables += requireView().findViewById<EditText>(R.id.et_search).textChanges()
            .debounce(250, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { t ->
                (requireView().findViewById<RecyclerView>(R.id.flights_list).adapter as? FlightsAdapter)?.filter?.filter(t)
            }
            .subscribeLoggingErrors(TAG, "Error when try to filter flights")

        requireView().findViewById<LinearLayout>(R.id.ll_location).setOnClickListener {
            (activity as FlightActivity).showDialogChangeAirport()
        }

        // smallAdView is optional and may return null, in which case nothing is added. Index 0
        // places the view above the other children of top_layout.
        AppObservables.smallAdView?.invoke(requireContext(), "FLIGHTS")?.also {
            requireView().findViewById<LinearLayout>(R.id.top_layout).addView(it,0)
        }
    }

    private fun applyFilterSearchFlight() {
        (requireView().findViewById<RecyclerView>(R.id.flights_list).adapter as? FlightsAdapter)?.filter?.filter(requireView().findViewById<EditText>(R.id.et_search).text)
    }

    /**
     * Only onChanged is overridden, so item-range notifications do not re-check the empty state. A
     * new observer is registered on each adapter created per emission.
     */
    private fun emptyStateDataObserver() {
        val adapter: RecyclerView.Adapter<*> =
            requireView().findViewById<RecyclerView>(R.id.flights_list).adapter!!
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Observer to check if the adapter is empty and show the empty state view.
            override fun onChanged() {
                super.onChanged()
                // Reads the adapter currently attached to the list at callback time rather than
                // the captured one.
                checkIfEmptyStateIsNeeded(requireView().findViewById<RecyclerView>(R.id.flights_list).adapter!!.itemCount)
            }
        })
    }

    /**
     * Hides both list and empty state so only the spinner shows until checkIfEmptyStateIsNeeded
     * runs.
     */
    private fun activateUiLoading() {
        requireView().findViewById<LinearLayout>(R.id.ll_empty_state).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.flights_list).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.ll_loading).visibility = View.VISIBLE
    }

    private fun checkIfEmptyStateIsNeeded(flightsCount: Int?) {
        requireView().findViewById<ProgressBar>(R.id.ll_loading).visibility = View.GONE
        // A null count is treated as non-zero and shows the list; only exactly 0 shows the empty
        // state.
        if (flightsCount != 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_empty_state).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.flights_list).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.flights_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_empty_state).visibility = View.VISIBLE
        }
    }

    private fun updateVisibilityUI() {
        // Shown once data first arrives and never hidden again in this class.
        requireView().findViewById<LinearLayout>(R.id.ll_filter).visibility = View.VISIBLE
    }

    // Subscribes, logging the subscription (when logging is enabled), every error and the completion.
    private fun <T> Observable<T>.subscribeLoggingErrors(tag: String, msg: String): Disposable {
        // canLog is checked once, when the subscription is built, not per event.
        val observable = if (canLog) {
            doOnSubscribe {
                Log.v(tag, msg + " [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
            }
        } else this
        // Values are ignored because the work happens in doOnNext. An error ends the subscription,
        // so later emissions from that source are not received. Each inner exception of a
        // CompositeException is logged separately.
        return observable.subscribe(
            Functions.emptyConsumer(),
            Consumer<Throwable> { e ->
                if (e is CompositeException) {
                    Log.w(tag, "$msg: error: ${e.message}")
                    for (inner in e.exceptions) {
                        Log.w(tag, "  \\--> $msg: error ${inner.message}", inner)
                    }
                } else {
                    Log.w(tag, "$msg: error: $e", e)
                }
            },
            Action { Log.d(tag, "$msg: completed") }
        )
    }

    override fun onDestroyView() {
        // clear disposes the current subscriptions but leaves the container usable, since
        // onViewCreated adds new ones if the view is recreated.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After dispose, anything added to the container is disposed immediately.
        disposables.dispose()
    }
}
