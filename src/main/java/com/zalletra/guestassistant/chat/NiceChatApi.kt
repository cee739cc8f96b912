/*
 * Wraps generated chat and entity services, built lazily from the authenticated client, behind the
 * ChatApiInterface calls that take an entity id and a user id. Each conversation call first turns
 * that pair into one conversation id string. Reads take only the first emission of each service
 * stream, fetching one page of messages or the entity's chat service state. Sending builds a text
 * message body with fixed source and medium plus the caller's coordinates.
 */
package com.zalletra.guestassistant.chat

import com.zalletra.guestuapi.ChatApiInterface
import com.zalletra.guestuapi.ChatStatus
import com.zalletra.guestuapi.DetailedChatApi
import com.zalletra.guestuapi.PagedResults
import com.zalletra.guestuapi.UserAuthenticatedApiClient
import com.zalletra.guestuapi.convert
import com.zalletra.guestuapi.requestAll
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.swagger.client.api.ChatApi
import io.swagger.client.api.EntitiesApi
import io.swagger.client.model.ChatMessageCreateDTO
import io.swagger.client.model.ChatMessageDTO
import io.swagger.client.model.ChatMessageFullDTO
import io.swagger.client.model.ChatServiceStateDTO
import io.swagger.client.model.GeoPointDTO
import org.threeten.bp.OffsetDateTime
import retrofit2.HttpException

class NiceChatApi(private val apiClient: UserAuthenticatedApiClient) : ChatApiInterface {

    val api by lazy { apiClient.createService(ChatApi::class.java) }
    val detailedApi by lazy { apiClient.createService(DetailedChatApi::class.java) }
    val entityApi by lazy { apiClient.createService(EntitiesApi::class.java) }

    private val userHasRegisteredRegex = Regex("The user .* has registered")

    override fun getConversationMessages(entityId: Long, userId: Long, page: Int?): Single<PagedResults<ChatMessageDTO>> {
        return with(detailedApi) {
            // firstOrError takes the first emission and fails if the stream completes without one.
            // The wrapper exposes a response when one arrived: a non-success status becomes an
            // HttpException, otherwise the body is converted. With no response, the wrapped error
            // is thrown instead.
            chatGetConversationMessages(conversationId(entityId, userId), page = page).firstOrError().map {
                val response = it.response()
                response?.let {
                    if (!it.isSuccessful) throw HttpException(it)
                    it.convert()
                } ?: throw it.error()!!
            }
        }
    }

    override fun getAllConversationMessages(entityId: Long, userId: Long): Single<List<ChatMessageDTO>> {
        // requestAll is given a function from a page value to one page, built on the single-page
        // call above.
        return requestAll { getConversationMessages(entityId, userId, it) }
    }

    override fun setConversationAsRead(entityId: Long, userId: Long, beforeDateTime: OffsetDateTime): Completable {
        return api.chatSetAllChatMessageAsRead(conversationId(entityId, userId), beforeDateTime)
    }

    override fun sendNewMessage(entityId: Long, userId: Long, message: String, latitude: Double, longitude: Double): Single<ChatMessageFullDTO> {
        val conversationId = conversationId(entityId, userId)

        val body = ChatMessageCreateDTO()
                .message(message)
                .source(ChatMessageCreateDTO.SourceEnum.ZALLETRA)
                .medium(ChatMessageCreateDTO.MediumEnum.IP)
                .type(ChatMessageCreateDTO.TypeEnum.TEXT)
                .coordinates(GeoPointDTO().latitude(latitude).longitude(longitude))
        // firstOrError turns the service stream into one created message, or an error if nothing
        // is emitted.
        return api.chatCreateMessage(conversationId, body).firstOrError()
    }

    override fun getStatus(entityId: Long): Single<ChatStatus> {
        return entityApi.entitiesGetChatServiceState(entityId)
                .subscribeOn(Schedulers.io())
                .firstOrError()
                .map {
                    val online = it.state == ChatServiceStateDTO.StateEnum.ONLINE
                    // An online service always allows sending; an offline one allows it only when
                    // the allow flag is set.
                    val canSendMessages = it.isAllowSendMessages || it.state == ChatServiceStateDTO.StateEnum.ONLINE
                    // A missing status message becomes an empty string.
                    ChatStatus(online, canSendMessages, it.message ?: "")
                }
    }

    /**
     * Joins the ids with a hyphen, so entity 12 and user 7 give "12-7".
     */
    private fun conversationId(entityId: Long, userId: Long) = "$entityId-$userId"

}
