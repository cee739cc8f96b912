/*
 * Carries only an application id. It has no SerializedName, so any serialized key is the property
 * name itself.
 */
package com.zalletra.api

data class ApplicationDTOSimple(
    val id: Long? = null,
)
