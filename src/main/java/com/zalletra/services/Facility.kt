/*
 * Maps one ORMLite row of the facilities table belonging to an Entity. It is filled from API JSON
 * whose multimedia keys are renamed through SerializedName. The name and description are
 * translated through T from the stored codes on each access.
 */
package com.zalletra.services

import android.webkit.URLUtil
import com.google.gson.annotations.SerializedName
import com.zalletra.app.T
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.misc.BaseDaoEnabled
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "facilities")
data class Facility(
        @DatabaseField(id = true) var id: Int = 0,
        @DatabaseField private var nameCode: String? = null,
        @DatabaseField private var descriptionCode: String? = null,
        /** Sent as "multimedia" by the API, but stored in the DB as "iconURL". */
        @DatabaseField @SerializedName("multimedia") var iconURL: String? = null,
        @DatabaseField @SerializedName("multimediaFacility") var multimediaURL: String? = null,
        @DatabaseField(foreign = true) var entity: Entity? = null,
        @DatabaseField private var link: String? = null
) : BaseDaoEnabled<Facility, Int>() {
    val name get() = T(nameCode)
    /**
     * A null description code yields null instead of a translation lookup.
     */
    val description get() = descriptionCode?.let { T(it) }
    /**
     * Values that are not network URLs come back as null, so callers receive only http or https
     * links.
     */
    fun getLink() = link?.takeIf { URLUtil.isNetworkUrl(it) }

    override fun toString() = "Entity.Facility(id=$id)"
}
