/*
 * An entity given by its id alone, as in a stay's hospitality field.
 */
package com.zalletra.api

data class EntityDTOSimple(val id: Long? = null)
