/*
 * Holds one hotel row's name, optional image URL, intent and header, its distance text and an
 * optional EntityMember. toString shows only the name and the intent's bundle string, which prints
 * "null" when the intent is missing.
 */
package com.zalletra.newGroupMembers.Objects

import android.content.Intent

import com.renleren.common.extensions.toClassNameBundleString
import com.zalletra.entity.EntityMember

data class HotelItem constructor(val name: String,
                                 val imageUrl: String?,
                                 val intent: Intent?,
                                 val headerText: String?,
                                 var distance: String,
                                 val entity: EntityMember?) {

    override fun toString(): String {
        return "HotelItem[$name, ${intent?.toClassNameBundleString()}]"
    }
}
