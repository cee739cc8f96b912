package com.zalletra.guestuapi

import io.reactivex.Observable
import io.swagger.client.model.ChatMessageDTO
import org.threeten.bp.OffsetDateTime
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every call sends Content-Type with the v=2 parameter. Retrofit leaves null query values out of
 * the URL, so includeMetadata is sent as true unless null is passed explicitly. Result wraps the
 * outcome, so HTTP and network failures arrive as a Result value rather than as a stream error.
 */
interface DetailedChatApi {

    /**
     * Gets a list of chat messages
     *
     * Get the list of messages for an specific conversation
     * @param conversationIdentifier Chat Conversation Identifier for the Chat Conversation Scope
     * @param userId User Id (optional)
     * @param entityId Entity Id (optional)
     * @param fromDate Filter the conversations request by incremental date (optional)
     * @param page Page (optional)
     * @param pageSize Page Size (optional)
     * @param orderBy Order By (optional)
     * @param contentLanguage Content Language (optional)
     * @param includeMetadata Include Metadata (optional, default to true)
     * @return Observable&lt;Result&lt;List&lt;ChatMessageDTO&gt;&gt;&gt;
     */
    @Headers("Content-Type: application/json;v=2")
    @GET("chat/{conversationIdentifier}/messages")
    fun chatGetConversationMessages(
            @Path("conversationIdentifier") conversationIdentifier: String,
            @Query("userId") userId: Long? = null,
            @Query("entityId") entityId: Long? = null,
            @Query("fromDate") fromDate: OffsetDateTime? = null,
            @Query("page") page: Int? = null,
            @Query("pageSize") pageSize: Int? = null,
            @Query("orderBy") orderBy: String? = null,
            @Query("contentLanguage") contentLanguage: Int? = null,
            @Query("includeMetadata") includeMetadata: Boolean? = true
    ): Observable<Result<List<ChatMessageDTO>>>
}
