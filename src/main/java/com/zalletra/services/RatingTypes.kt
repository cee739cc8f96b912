package com.zalletra.services

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.misc.BaseDaoEnabled
import com.j256.ormlite.table.DatabaseTable
import com.renleren.common.BaseDatabase
import com.zalletra.app.T

/**
 * A kind of rating a place can be given, from the configuration, with the icon shown next to
 * the value.
 */
@DatabaseTable(tableName = "RatingTypes")
data class RatingTypes(
        @DatabaseField(id = true) var id: Int = 0,
        @DatabaseField var nameCode: String? = null,
        /** Sent as "multimedia" by the API, like the other icons. */
        @DatabaseField @SerializedName("multimedia") var iconImagePath: String? = null,
        @DatabaseField(foreign = true) var configuration: Configuration? = null
) : BaseDaoEnabled<RatingTypes, Int>() {

    /** The slots a place's ratings are shown in, in order. */
    enum class Slot { FIRST, SECOND, THIRD }

    val name: String get() = T(nameCode)

    /**
     * The slot of this rating type: the configuration's rating types take the slots in the order
     * of their ids. Null when there are more types than slots.
     */
    val type: Slot?
        get() {
            val index = forConfiguration(configuration?.id).map { it.id }.sorted().indexOf(id)
            return Slot.values().getOrNull(index)
        }

    override fun toString() = "RatingTypes(id=$id, nameCode=$nameCode)"

    companion object {
        /** The stored rating types of a configuration (all when [configurationId] is null). */
        @JvmStatic
        fun forConfiguration(configurationId: Int?): List<RatingTypes> {
            val dao = BaseDatabase.getRTDao(RatingTypes::class.java)
            return if (configurationId == null) dao.queryForAll() else dao.queryForEq("configuration_id", configurationId)
        }
    }
}
