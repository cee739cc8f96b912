package com.zalletra.guestassistant.notifications

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Registration of the device's push token on the server. Register and update answer the id the
 * server keeps the token under.
 */
interface PushTokenApi {
    fun register(token: String, userId: Long, appId: Long, entityId: Long): Single<String>
    fun update(serverId: String, token: String, userId: Long, appId: Long, entityId: Long): Single<String>
    fun unregister(serverId: String, appId: Long): Completable
}
