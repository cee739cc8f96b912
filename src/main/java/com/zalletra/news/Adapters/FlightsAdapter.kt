/*
 * Shows a list of flights as RecyclerView rows and lets a text query narrow that list. The full
 * list given at construction is kept in flightsOriginalList, and every query is matched against
 * it. publishResults then swaps the matching subset into flightsList, which getItemCount and
 * onBindViewHolder read. Each bind fills one row's text views, tints the status label by its
 * status string and alternates the row backgrounds.
 */
package com.zalletra.news.Adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalletra.app.t
import com.zalletra.news.Objects.FlightsAdapterObject
import com.zalletra.news.R

/**
 * flightsList is the list currently on screen; each published filter result replaces it, while the
 * constructor list stays in flightsOriginalList.
 */
class FlightsAdapter(var flightsList: List<FlightsAdapterObject>, val context: Context): RecyclerView.Adapter<FlightsAdapter.ViewHolder>(), Filterable {


    /**
     * Every query starts from this list, so a new query never narrows an already filtered result,
     * and clearing the query brings the whole list back.
     */
    private var flightsOriginalList: List<FlightsAdapterObject> = flightsList
    private var flightsFiltered: List<FlightsAdapterObject> = flightsList

    //region FILTER
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on Filter's worker thread. An empty query returns the full list. Otherwise a
             * flight matches when its short place name, city, airline or ident contains the query,
             * ignoring case, so "ib" matches an ident "IB3456".
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val query = charSequence.toString()

                flightsFiltered = if (query.isEmpty()) {
                    flightsOriginalList
                } else {
                    flightsOriginalList.filter {
                        it.placeShortestName.contains(query, true) || it.placeCity.contains(query, true) || it.airline.contains(query, true) || it.ident.contains(query, true)
                    }
                }

                val flight_results = FilterResults()
                flight_results.values = flightsFiltered
                return flight_results
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Runs on the main thread; the whole list is redrawn because no per-item change
                // information is kept.
                flightsList = filterResults.values as List<FlightsAdapterObject>
                notifyDataSetChanged()
            }
        }
    }
    //endregion


    override fun getItemCount(): Int {
        return flightsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlightsAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.flight_item, parent, false))
    }

    override fun onBindViewHolder(holder: FlightsAdapter.ViewHolder, position: Int) {
        val flightObject = flightsList[position]

        holder.tv_flight_airline.text = flightObject.airline
        holder.tv_flight_hour.text = flightObject.timeUTC
        holder.tv_flight_place.text = flightObject.placeShortestName
        holder.tv_flight_plane_identity.text = flightObject.ident
        holder.tv_flight_status.text = flightObject.status
        // Tints the label's background drawable with the colour for its status; SRC_ATOP keeps the
        // drawable's shape and draws the colour over it.
        holder.tv_flight_status.background.setColorFilter(getBackgroundByFlightStatus(flightObject.status), PorterDuff.Mode.SRC_ATOP)

        // The terminal and separator are always shown, and the gate part only when a gate is
        // present. Terminal "T1" with gate "" gives "T1 - ", and with gate "5" it gives "T1 - "
        // followed by t("Gate"), a space and "5".
        var terminal_gate = flightObject.terminal + " - "
        if (flightObject.gate.isNotEmpty()) terminal_gate += t("Gate") + " " + flightObject.gate
        holder.tv_flight_terminal_gate.text = terminal_gate

        //Paint alternate
        val background = if ((position % 2) == 0) Color.parseColor("#fbfbfb") else Color.WHITE
        // Even positions (0, 2, 4…) get the parsed colour and odd ones get white. The colour is
        // set on every bind because a recycled holder keeps the previous row's background.
        holder.ll_item_parent_layout.setBackgroundColor(background)
    }

    /**
     * Looks up each row view once, when the row is inflated, so later binds reuse the references.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_flight_airline = view.findViewById<AppCompatTextView>(R.id.tv_flight_airline)
        val tv_flight_place = view.findViewById<AppCompatTextView>(R.id.tv_flight_place)
        val tv_flight_plane_identity = view.findViewById<AppCompatTextView>(R.id.tv_flight_plane_identity)
        val tv_flight_status = view.findViewById<AppCompatTextView>(R.id.tv_flight_status)
        val tv_flight_hour = view.findViewById<AppCompatTextView>(R.id.tv_flight_hour)
        val tv_flight_terminal_gate = view.findViewById<AppCompatTextView>(R.id.tv_flight_terminal_gate)
        val iv_flight_company_logo = view.findViewById<AppCompatImageView>(R.id.iv_flight_company_logo)
        var ll_item_parent_layout = view.findViewById<LinearLayout>(R.id.ll_item_parent_layout)
    }


    /**
     * Picks a colour by exact, case-sensitive match against the listed strings; any other value,
     * such as "cancelled" in lower case, falls back to Color.GRAY.
     */
    private fun getBackgroundByFlightStatus(status: String): Int {
        return when (status) {
            "Cancelled" -> ContextCompat.getColor(context, R.color.flight_status_cancelled)
            "Departed" -> ContextCompat.getColor(context, R.color.flight_status_departed)
            "Landed on-Time" -> ContextCompat.getColor(context, R.color.flight_status_landed_on_time)
            "On Route" -> ContextCompat.getColor(context, R.color.flight_status_on_route)
            "Landed" -> ContextCompat.getColor(context, R.color.flight_status_landed)
            "En Route Late" -> ContextCompat.getColor(context, R.color.flight_status_route_late)
            "Scheduled" -> ContextCompat.getColor(context, R.color.flight_status_scheduled)
            "Delayed" -> ContextCompat.getColor(context, R.color.flight_status_delayed)
            "Done" -> ContextCompat.getColor(context, R.color.flight_status_done)
            "En Route on-Time" -> ContextCompat.getColor(context, R.color.flight_status_on_time)
            else -> Color.GRAY
        }
    }

}
