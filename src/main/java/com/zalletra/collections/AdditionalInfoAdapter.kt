/*
 * Adapter that gives each AdditionalInfo its own TitleImageDescription view. instantiateView
 * builds a new view from the adapter's context, and setupView fills that view with the item's
 * name, multimedia and description.
 */
package com.zalletra.collections

import android.content.Context
import android.view.ViewGroup

import com.renleren.common.utils.CFArrayAdapter2

import pt.beware.RouteCore.AdditionalInfo

/**
 * ArrayAdapter for list of AdditionalInfo.
 */
class AdditionalInfoAdapter(context: Context, objects: List<AdditionalInfo>) : CFArrayAdapter2<AdditionalInfo, TitleImageDescription>(
    context,
    objects
) {
    override fun instantiateView(parent: ViewGroup): TitleImageDescription = TitleImageDescription(context)

    override fun setupView(view: TitleImageDescription, info: AdditionalInfo) {
        view.bind(info.name, info.multimedia, info.description)
    }
}
