package com.zalletra.guestassistant.notifications

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * The push (FCM) token registered with the server, for one user of one app and entity. There is
 * one at a time, stored under id 1; [serverId] is the id the server gave it, null until it is
 * registered.
 */
@Entity
data class PushToken(
    @Id(assignable = true)
    var id: Long = 1,
    var token: String? = null,
    var appId: Long = 0,
    var entityId: Long = 0,
    var userId: Long = 0,
    var serverId: String? = null
)
