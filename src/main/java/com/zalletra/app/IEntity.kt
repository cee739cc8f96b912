/*
 * Describes an entity by id, names and image URL, plus checks for which features it offers.
 */
package com.zalletra.app

interface IEntity {

    val id: Int
    val name: String
    val nameEn: String
    val imageUrlEntity: String

    fun hasChat(): Boolean
    fun hasEntityRequests(): Boolean
    fun hasRequests(): Boolean
}
