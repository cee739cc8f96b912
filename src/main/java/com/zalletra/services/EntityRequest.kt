/*
 * Maps one ORMLite row of the EntityRequests table, linked to its Entity by a foreign key, and
 * resolves its request type from the app configuration.
 */
package com.zalletra.services

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.misc.BaseDaoEnabled
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "EntityRequests")
data class EntityRequest(

        @DatabaseField(generatedId = true) var id: Int? = null,
        @DatabaseField var requestTypeId: Int = 0,
        @DatabaseField var email: String? = null,
        @DatabaseField var requestURL: String? = null,
        @DatabaseField private var timeChange: String? = null,
        @DatabaseField(foreign = true) var entity: Entity? = null

) : BaseDaoEnabled<EntityRequest, Int>() {
    /** This request type info from the config object. */
    val requestType: RequestType? by lazy { ConfigurationManager.getConfiguration()!!.getRequestTypeById(requestTypeId) }

    /**
     * Shows only requestTypeId, leaving out the email and URL.
     */
    override fun toString() = "Entity.EntityRequest(requestTypeId=$requestTypeId)"
}
