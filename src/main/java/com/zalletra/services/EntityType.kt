package com.zalletra.services

/**
 * What the app's entity is: a single entity (a hotel), a group of entities, or one member of a
 * group. [id] is the configuration's entityTypeId.
 */
enum class EntityType(val id: Int) {
    ENTITY(1),
    GROUP(2),
    GROUP_MEMBER(3);

    companion object {
        /** The type of an entityTypeId; an unknown id is taken as a single entity. */
        @JvmStatic
        fun fromId(id: Int): EntityType = values().firstOrNull { it.id == id } ?: ENTITY
    }
}
