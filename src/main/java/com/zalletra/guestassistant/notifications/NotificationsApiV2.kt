/*
 * Implements PushTokenApi over client.pushTokens. Register and update build the same
 * RegisterTokenRequest, and the server's numeric id comes back as a string.
 */
package com.zalletra.guestassistant.notifications

import com.zalletra.guestassistant.api1.ApiV2Client
import com.zalletra.guestassistant.api1.RegisterTokenRequest
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Push tokens through the REST API (push-notifications/device-token). The language goes in the
 * client's Accept-Language header; [language] is kept for the same signature as the V1 API.
 */
class NotificationsApiV2(private val client: ApiV2Client, private val language: () -> String?) : PushTokenApi {

    /**
     * Fails with IllegalStateException when the answer has no id, so PushTokenRepository stores
     * nothing.
     */
    override fun register(token: String, userId: Long, appId: Long, entityId: Long): Single<String> =
        client.pushTokens.createToken(request(token, userId, appId, entityId))
            .map { it.id?.toString() ?: throw IllegalStateException("Token registered without an id") }

    /**
     * serverId must parse as a Long, as the ids from register do. An answer without an id keeps
     * the old serverId.
     */
    override fun update(serverId: String, token: String, userId: Long, appId: Long, entityId: Long): Single<String> =
        client.pushTokens.updateToken(serverId.toLong(), request(token, userId, appId, entityId))
            .map { it.id?.toString() ?: serverId }

    override fun unregister(serverId: String, appId: Long): Completable =
        client.pushTokens.unregisterToken(serverId.toLong()).ignoreElement()

    /**
     * A userId of 0 or below is sent as a null chatUserId.
     */
    private fun request(token: String, userId: Long, appId: Long, entityId: Long) = RegisterTokenRequest(
        token = token,
        mobileOS = "android",
        applicationId = appId,
        chatUserId = userId.takeIf { it > 0 },
        accommodationId = entityId
    )
}
