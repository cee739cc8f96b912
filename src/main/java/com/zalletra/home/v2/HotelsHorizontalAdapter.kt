/*
 * Shows the group's hotels as fixed-size text rows. all holds every hotel in the current order,
 * shown holds the subset the last filter let through, and query holds that filter's text. This
 * lets a new location re-sort all and then re-apply the same filter to shown.
 */
package com.zalletra.home.v2

import android.location.Location
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.UnitUtils
import com.zalletra.newGroupMembers.Objects.HotelItem
import java.text.Normalizer

/**
 * The horizontal list of the group's hotels. Filterable by name (accents and case ignored), and
 * re-sorted by distance when a location arrives.
 */
class HotelsHorizontalAdapter(hotels: List<HotelItem>, private val itemW: Int, private val itemH: Int) :
        RecyclerView.Adapter<HotelItemVH>(), Filterable {

    private var all: List<HotelItem> = hotels
    private var shown: List<HotelItem> = hotels
    private var query: CharSequence = ""

    override fun getItemCount(): Int = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotelItemVH {
        val view = AppCompatTextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(itemW, itemH)
        }
        // The holder gets the row width and a height 40 dp smaller; with itemH 300 at density 2.0
        // that is 300 - 80 = 220 px.
        return HotelItemVH(view, itemW, itemH - (40 * parent.resources.displayMetrics.density).toInt())
    }

    override fun onBindViewHolder(holder: HotelItemVH, position: Int) = holder.bind(shown[position])

    /** Updates each hotel's distance text and orders the hotels nearest first. */
    fun onLocationChanged(location: Location) {
        all.forEach { hotel ->
            hotel.entity?.let { member ->
                if (member.setDistanceTo(location) != null && !member.distance.isNaN()) {
                    hotel.distance = UnitUtils.stringForDistance(member.distance.toInt()) ?: ""
                }
            }
        }
        // Hotels without an entity or with a NaN distance sort last through Float.MAX_VALUE.
        all = all.sortedBy { it.entity?.distance?.takeUnless { d -> d.isNaN() } ?: Float.MAX_VALUE }
        shown = matching(query)
        notifyDataSetChanged()
    }

    /**
     * NFD splits accented letters into a base letter and combining marks, which the regex removes,
     * so "Évora" becomes "evora".
     */
    private fun normalize(s: CharSequence) =
            Normalizer.normalize(s.toString(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase().trim()

    private fun matching(constraint: CharSequence): List<HotelItem> {
        val q = normalize(constraint)
        // A blank query matches every hotel, since trimming leaves it empty.
        return if (q.isEmpty()) all else all.filter { normalize(it.name).contains(q) }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val result = matching(constraint ?: "")
            return FilterResults().apply {
                values = result
                count = result.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // The query is stored only when results are published, and it is what
            // onLocationChanged re-applies.
            query = constraint ?: ""
            shown = results.values as List<HotelItem>
            notifyDataSetChanged()
        }
    }
}
