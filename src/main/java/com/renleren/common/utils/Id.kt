package com.renleren.common.utils

/** Something stored under an id of type [ID]. */
interface Id<ID> {
    val id: ID
}
