package com.zalletra.changelocation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.renleren.common.utils.Log
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.BaseApp
import com.zalletra.entity.BaseFragment
import com.zalletra.services.Location

/**
 * Menu to choose a new location (member)
 */
class ChooseDestinationFragment : BaseFragment() {

    private var listView: ObservableListView? = null
    /**
     * Read with !! in initList, so it must be set before the view is created. newInstance sets it,
     * and keeps it in the arguments for a fragment that the system recreates.
     */
    var locationsList: List<Location>? = null

    var showEntityCount: Boolean = false

    interface OnLocationClickListener {
        fun onLocationClicked(location: Location)
    }

    var clickListener: OnLocationClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_destination, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listView = view.findViewById(R.id.list) as ObservableListView
        // The header, if any, is added relative to the list's parent view.
        listView?.let { addHeaderIfNeeded(it, it.parent as ViewGroup) }

        initList(view.context)
    }

    private fun initList(context: Context) {
        // The flag and listener are copied once here. Later changes to the fragment's fields do
        // not reach the adapter. A fragment that the system recreated has none of its fields, so
        // they come back from newInstance's arguments, with the host activity as the listener.
        arguments?.takeIf { this.locationsList == null }?.let {
            @Suppress("UNCHECKED_CAST")
            this.locationsList = it.getSerializable("locations") as List<Location>
            this.showEntityCount = it.getBoolean("showEntityCount")
            this.clickListener = activity as? OnLocationClickListener
        }
        val adapter = ChooseDestinationAdapter(context, this.locationsList!!)
        adapter.showEntityCount = this.showEntityCount
        adapter.clickListener = this.clickListener
        listView!!.adapter = adapter
    }

    companion object {

        /**
         * Create an instance of the fragment to show a list of locations
         *
         * @param locations             The list of locations to show
         * @param locationClickListener The callback
         * @param showEntityCount       true to show the number of entities for a given location; false to show the number of sub-locations for a given location
         * @return An instance
         */

        fun newInstance(locations: List<Location>, locationClickListener: ChooseDestinationFragment.OnLocationClickListener, showEntityCount: Boolean): ChooseDestinationFragment {
            val fragment = ChooseDestinationFragment()
            fragment.clickListener = locationClickListener
            fragment.locationsList = locations
            fragment.showEntityCount = showEntityCount
            fragment.arguments = Bundle().apply { putSerializable("locations", ArrayList(locations)); putBoolean("showEntityCount", showEntityCount) }
            return fragment
        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout.
     */
    class ChooseDestinationAdapter(context: Context, objects: List<Location>) : ArrayAdapter<Location>(context, 0, objects) {
        var clickListener: OnLocationClickListener? = null
                var showEntityCount: Boolean = false
        private val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(context)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View
        {
            // Never null for positions within the list.
            val location = getItem(position)!!

            var holder: ChooseDestinationFragment.ChooseDestinationAdapter.Holder
            val view: View

            // Styling is applied only when a row is first inflated. Recycled rows keep it and get
            // their holder from the tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.choose_destination_layout, parent, false)

                holder = Holder(
                        view.findViewById(R.id.name) as TextView,
                        view.findViewById(R.id.total) as TextView)

                holder.name.setTextColor(AppObservables.currentTheme.mainTextColor)
                BaseApp.theme().setColorsOnButtonOverWhite(holder.total)
                // Horizontal padding is removed while the vertical padding set by the theme is
                // kept.
                holder.total.setPadding(0, holder.total.paddingTop, 0, holder.total.paddingBottom)

                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ChooseDestinationFragment.ChooseDestinationAdapter.Holder
            }

            holder.name.text = location.translatedName

            Log.d(TAG, "Location %s entity count: %d members: %d", location.name, location.entityCount, location.members.size)

            // When showEntityCount is false, the total shows the number of sub-locations, and only
            // when that list is not null.
            if (showEntityCount) {
                holder.total.text = location.entityCount.toString()
            } else if (location.locations != null) {
                holder.total.text = location.locations!!.size.toString()
            } else {
                holder.total.text = ""
            }

            // The listener is set on every bind so a recycled row reports its current location.
            // The click is ignored when there is no listener.
            view.setOnClickListener { clickListener?.onLocationClicked(location) }

            return view
        }

        inner class Holder(val name: TextView, val total: TextView)

        companion object {
            private val TAG = "ChooseDestinationAdapter"
        }
    }
}
