/*
 * Abstract ArrayAdapter for rows of Routes, leaving row building to subclasses. It reports row
 * clicks to an optional handler and can swap in a new list in one call.
 */
package com.zalletra.collections

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter

import pt.beware.RouteCore.Route

/**
 * Base ArrayAdapter for list of Routes. Contains a LayoutInflater.
 */
abstract class BaseRouteListAdapter(activity: Activity, objects: List<Route>, protected var handler: RouteListHandler?) : ArrayAdapter<Route>(
    activity,
    0,
    objects
) {

    /**
     * Receives the Route of the row the user tapped.
     */
    interface RouteListHandler {
        fun onRouteClicked(route: Route)
    }

    /**
     * Created once from the activity so subclasses can reuse it for every row.
     */
    protected val layoutInflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * The handler is checked when this is called, so a view set up while the handler is null gets
     * no click listener at all.
     */
    protected fun setupClickListener(view: View, item: Route) {
        if (handler != null) {
            view.setOnClickListener { v ->
                v.isSelected = true
                handler!!.onRouteClicked(item)
            }
        }
    }

    /**
     * Replaces the whole contents; an empty list leaves the adapter with no rows.
     */
    fun setRoutesAndUpdate(routes: List<Route>) {
        clear()
        addAll(routes)
        notifyDataSetChanged()
    }
}
