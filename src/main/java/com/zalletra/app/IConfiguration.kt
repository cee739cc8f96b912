package com.zalletra.app

import com.zalletra.services.EntityType

interface IConfiguration {

    val id: Int
    val entityId: Int
    /**
     * Nullable: a configuration may have no group.
     */
    val groupId: Int?

    /** Whether the app is a single entity, a group or a member of a group. */
    val entityType: EntityType

    fun getRequestNameById(id: Int): String?
}
