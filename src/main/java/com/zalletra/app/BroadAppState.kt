/*
 * Holds entity status and current user together as one immutable value.
 */
package com.zalletra.app

data class BroadAppState(
        val entity: EntityConfig.Status,
        val user: IUser
)
