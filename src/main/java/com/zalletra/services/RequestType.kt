package com.zalletra.services

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.misc.BaseDaoEnabled
import com.j256.ormlite.table.DatabaseTable
import com.renleren.common.BaseDatabase
import com.zalletra.app.T
import pt.beware.common.Localization

/**
 * A kind of request the guest can make (towels, a taxi, a booking…), from the configuration.
 * Not implemented ones are only shown when they have a request URL.
 */
@DatabaseTable(tableName = "RequestTypes")
data class RequestType(
        @DatabaseField(id = true) var id: Int = 0,
        @DatabaseField var nameCode: String? = null,
        @DatabaseField(columnName = "requestButtonText") @SerializedName("requestButtonText") private var requestButtonTextCode: String? = null,
        @DatabaseField var isImplemented: Boolean = false,
        /** Sent as "multimedia" by the API, like the other images. */
        @DatabaseField @SerializedName("multimedia") var image: String? = null,
        @DatabaseField(foreign = true) var configuration: Configuration? = null
) : BaseDaoEnabled<RequestType, Int>() {

    /** The translated name; empty without a name code. */
    val name: String get() = T(nameCode)

    /** The name in English, for analytics. */
    val nameEN: String? get() = nameCode?.let { Localization.tfEN(it) }

    /** The translated text of the request button; null without one. */
    val requestButtonText: String? get() = requestButtonTextCode?.let { T(it) }

    override fun toString() = "RequestType(id=$id, nameCode=$nameCode, isImplemented=$isImplemented)"

    companion object {
        /** The stored request types of [configuration]. */
        @JvmStatic
        fun forConfiguration(configuration: Configuration): List<RequestType> =
                BaseDatabase.getRTDao(RequestType::class.java).queryForEq("configuration_id", configuration.id)
    }
}
