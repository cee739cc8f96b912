package com.zalletra.guestassistant.notifications

import com.zalletra.guestassistant.api1.ApiV1Client
import com.zalletra.guestassistant.api1.ParamBuilder
import io.reactivex.Completable
import io.reactivex.Single
import org.json.JSONObject

/**
 * Push tokens through the first-generation API; [language] is the current language code, asked
 * for on each call.
 */
class NotificationsApiV1(private val client: ApiV1Client, private val language: () -> String?) : PushTokenApi {

    override fun register(token: String, userId: Long, appId: Long, entityId: Long): Single<String> =
        client.call(ParamBuilder.registerPushToken(token, userId, language(), appId, entityId))
            .map { tokenId(it) }

    override fun update(serverId: String, token: String, userId: Long, appId: Long, entityId: Long): Single<String> =
        client.call(ParamBuilder.updatePushToken(serverId, token, userId, language(), appId, entityId))
            .map { tokenId(it) ?: serverId }

    override fun unregister(serverId: String, appId: Long): Completable =
        client.call(ParamBuilder.unregisterPushToken(serverId, client.appId() ?: appId)).ignoreElement()

    /**
     * The answer names the token's id as "tokenid" or "id".
     */
    private fun tokenId(response: String): String? {
        val json = JSONObject(response)
        return listOf(ParamBuilder.TOKEN_ID, "id")
            .firstOrNull { json.has(it) && !json.isNull(it) }
            ?.let { json.get(it).toString() }
    }
}
