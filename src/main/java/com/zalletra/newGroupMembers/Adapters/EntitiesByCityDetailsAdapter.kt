/*
 * Shows a list of EntityMember entries as rows with an optional rounded thumbnail, a name and a
 * distance, and listens for location updates to refresh those distances. onLocationChanged writes
 * a new distance into every member and then rebinds all rows, and onBindViewHolder reads
 * item.distance from there. A distance is shown only when LocationManager has a last location.
 * Tapping a row passes its member to BaseApp.setNewMemberAndSync.
 */
package com.zalletra.newGroupMembers.Adapters

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Priority
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UnitUtils
import com.renleren.common.utils.ViewUtils
import com.google.android.gms.maps.LocationSource
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.GlideApp
import com.zalletra.app.t
import com.zalletra.common.LocationManager
import com.zalletra.entity.EntityMember

import kotlin.math.roundToInt

class EntitiesByCityDetailsAdapter(val items: List<EntityMember>, val context: Context) :
    RecyclerView.Adapter<EntitiesByCityDetailsAdapter.ViewHolder>(),
    LocationSource.OnLocationChangedListener {

    override fun onLocationChanged(locationUpdated: Location) {
        // The update's latitude and longitude become the reference point for every member's
        // setDistanceTo call below.
        val location = CFLocation(locationUpdated.latitude, locationUpdated.longitude)
        // Updates each member's distance; the sorted result itself is not kept
        items.asSequence()
            .onEach { it.setDistanceTo(CFLocation(location)) }
            .sortedBy { it.distance }
            .toList()
        // Rebinds all rows so the new distances appear. Without this call, rows already on screen
        // keep their old distance text.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.entities_details_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tv_entity_distance.let {
            it.setTypeface(ResourcesCompat.getFont(it.context, R.font.opensansregular))
            // With no last location, an empty string is passed, so the distance text is blank.
            ViewUtils.setVisibleText(it, LocationManager.manager.getLastLocation()?.let {
                val distanceText = UnitUtils.stringForDistance(item.distance) ?: ""
                // If stringForDistance returns D, row 0 shows the translated template with
                // %distance% replaced by D, and every other row shows D alone.
                if (position == 0) t("from_your_location").replace("%distance%", distanceText) else distanceText
            } ?: "")
        }
        holder.tv_entity_name.let {
            it.setTypeface(ResourcesCompat.getFont(it.context, R.font.opensansregular))
            it.text = item.entityName
        }

        // Null or empty multimedia hides the image. Setting VISIBLE in the other branch matters
        // because a recycled holder may still be GONE from an earlier row.
        if (!item.multimedia.isNullOrEmpty()) {
            holder.iv_img_entity.visibility = View.VISIBLE
            // dontTransform clears earlier transformations, and then center crop plus rounded
            // corners apply. The radius is 5 × density rounded, so a density of 2.75 gives 13.75,
            // which becomes 14 px.
            GlideApp.with(context)
                .load(item.multimedia)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE)
                .dontTransform()
                .transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners((5 * ImageUtils.density).roundToInt())
                    )
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.iv_img_entity)
        } else
            holder.iv_img_entity.visibility = View.GONE

        // Both listeners are set again on every bind, so a recycled row always acts on its current
        // item.
        holder.itemView.setOnClickListener {
            BaseApp.setNewMemberAndSync(item, holder.itemView.context)
        }
        holder.selector.setOnClickListener {
            BaseApp.setNewMemberAndSync(item, holder.itemView.context)
        }
    }

    /**
     * Looks up the row's views once per holder, so binds reuse them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_img_entity: ImageView = view.findViewById(R.id.image_view)
        val tv_entity_name: TextView = view.findViewById(R.id.title_view)
        val tv_entity_distance: TextView = view.findViewById(R.id.distance_view)
        val selector: View = view.findViewById(R.id.selectorView)
    }
}
