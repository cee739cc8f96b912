package com.zalletra.app

interface IConfiguration {

    val id: Int
    val entityId: Int
    /**
     * Nullable: a configuration may have no group.
     */
    val groupId: Int?

    fun getRequestNameById(id: Int): String?
}
