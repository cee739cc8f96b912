package com.zalletra.api

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiApiInterface {

    /**
     * Confirm that a message was received by the client
     *
     * @param conversationIdentifier Chat conversation identifier
     * @param messageIdentifier Message identifier
     * @return [Completable]
     */
    @PATCH("chat/{conversationIdentifier}/messages/{messageIdentifier}/received")
    fun Chat_ConfirmMessageReception(
        @Path("conversationIdentifier") conversationIdentifier: String,
        @Path("messageIdentifier") messageIdentifier: Long
    ): Completable

    /**
     * Create a message in the chat conversation
     *
     * @param conversationIdentifier Chat conversation identifier
     * @param messageCreateDto Chat message create entity
     * @return [Single]<[ChatMessageFullDTO]>
     */
    @POST("chat/{conversationIdentifier}/messages")
    fun Chat_CreateMessage(
        @Path("conversationIdentifier") conversationIdentifier: String,
        @Body messageCreateDto: ChatMessageCreateDTO
    ): Single<ChatMessageFullDTO>

    /**
     * Get the chat conversation
     *
     * @param conversationIdentifier Chat conversation identifier
     * @return [Single]<[ChatConversationFullDTO]>
     */
    @GET("chat/{conversationIdentifier}")
    fun Chat_GetByIdentifier(
        @Path("conversationIdentifier") conversationIdentifier: String
    ): Single<ChatConversationFullDTO>

    /**
     * Check the read state of the provided messages
     *
     * @param conversationIdentifier Chat conversation identifier
     * @param messageIdentifiers Message identifiers
     * @return [Completable]
     */
    @POST("chat/{conversationIdentifier}/messages/checkread")
    fun Chat_GetChatMessagesCheckRead(
        @Path("conversationIdentifier") conversationIdentifier: String,
        @Body messageIdentifiers: List<Long>
    ): Completable

    /**
     * Get the messages of the chat conversation
     *
     * @param conversationIdentifier Chat conversation identifier
     * @param userId User identifier
     * @param entityId Requester entity identifier
     * @param fromDate Return messages since a given date
     * @param page Page number
     * @param pageSize Page size (items per page)
     * @param orderBy Result order by
     * @param contentLanguage Requested content language
     * @param includeMetadata Defines if the entity metadata will return with the response data
     * @return [Single]<[List]<[ChatMessageDTO]>>
     */
    @GET("chat/{conversationIdentifier}/messages")
    fun Chat_GetConversationMessages(
        @Path("conversationIdentifier") conversationIdentifier: String,
        @Query("userId") userId: Long?,
        @Query("entityId") entityId: Long?,
        @Query("fromDate") fromDate: String?,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("orderBy") orderBy: String?,
        @Query("contentLanguage") contentLanguage: Int?,
        @Query("includeMetadata") includeMetadata: Boolean?
    ): Single<List<ChatMessageDTO>>

    /**
     * Get a message of the chat conversation
     *
     * @param identifier Message identifier
     * @param conversationIdentifier Chat conversation identifier
     * @return [Single]<[ChatMessageFullDTO]>
     */
    @GET("chat/{conversationIdentifier}/messages/{identifier}")
    fun Chat_GetMessage(
        @Path("identifier") identifier: Long,
        @Path("conversationIdentifier") conversationIdentifier: String
    ): Single<ChatMessageFullDTO>

    /**
     * Mark all messages as been read by the chat user
     *
     * @param conversationIdentifier Chat conversation identifier
     * @param fromDate Mark messages as read from a determined date
     * @return [Completable]
     */
    @PATCH("chat/{conversationIdentifier}/messages/allread")
    fun Chat_SetAllChatMessageAsRead(
        @Path("conversationIdentifier") conversationIdentifier: String,
        @Body fromDate: String
    ): Completable

    /**
     * Mark messages as been read by the chat user
     *
     * @param conversationIdentifier Chat conversation identifier
     * @param messageIdentifiers Mark messages as read by specific identifiers
     * @return [Completable]
     */
    @PATCH("chat/{conversationIdentifier}/messages/read")
    fun Chat_SetChatMessageAsRead(
        @Path("conversationIdentifier") conversationIdentifier: String,
        @Body messageIdentifiers: List<Long>
    ): Completable

    /**
     * Mark message as been read by the chat user
     *
     * @param conversationIdentifier Chat conversation identifier
     * @param messageIdentifier Mark message as read identifier
     * @return [Single]<[ChatMessageFullDTO]>
     */
    @PATCH("chat/{conversationIdentifier}/messages/{messageIdentifier}/read")
    fun Chat_SetChatMessageAsRead(
        @Path("conversationIdentifier") conversationIdentifier: String,
        @Path("messageIdentifier") messageIdentifier: Long
    ): Single<ChatMessageFullDTO>

    /**
     * Create new stay for the chat user.
     *
     * @param chatUserId User identifier
     * @param stayHistoryRecord Chat user stay with corresponding data
     * @return [Single]<[ChatUserHistoryRecordDTO]>
     */
    @POST("endusers/{chatUserId}/stays")
    fun EndUsers_CreateUserStay(
        @Path("chatUserId") chatUserId: Long,
        @Body stayHistoryRecord: ChatUserHistoryRecordDTO
    ): Single<ChatUserHistoryRecordDTO>

    /**
     * Gets user session data of specified user and stay.
     *
     * @param chatUserId User identifier
     * @param stayId Stay identifier
     * @return [Single]<[ChatUserHistoryRecordDTO]>
     */
    @GET("endusers/{chatUserId}/stays/{stayId}")
    fun EndUsers_GetEndUserSessionData(
        @Path("chatUserId") chatUserId: Long,
        @Path("stayId") stayId: Long?
    ): Single<ChatUserHistoryRecordDTO>

    /**
     * Register an end user as a guest
     *
     * @param chatUser Chat user to register
     * @return [Single]<[ChatUserRegistrationDTO]>
     */
    @POST("endusers")
    fun EndUsers_Register(
        @Body chatUser: ChatUserFullDTO
    ): Single<ChatUserRegistrationDTO>

    /**
     * Removes registration of end user
     *
     * @param chatUserId Chat user identifier
     * @return [Completable]
     */
    @DELETE("endusers/{chatUserId}")
    fun EndUsers_Unregister(
        @Path("chatUserId") chatUserId: Long
    ): Completable

    /**
     * Update current user profile
     *
     * @param chatUserId Chat user identifier
     * @param chatUserUpdateDto Chat user model to update
     * @return [Single]<[ChatUserFullDTO]>
     */
    @PATCH("endusers/{chatUserId}")
    fun EndUsers_UpdateProfile(
        @Path("chatUserId") chatUserId: Long,
        @Body chatUserUpdateDto: ChatUserUpdateProfileDTO
    ): Single<ChatUserFullDTO>

    /**
     * Updates end user stay (session)
     *
     * @param chatUserId User identifier
     * @param stayId Stay identifier
     * @param userHistoryRecord Simplified chat user stay
     * @return [Single]<[ChatUserHistoryRecordDTO]>
     */
    @PATCH("endusers/{chatUserId}/stays/{stayId}")
    fun EndUsers_UpdateUserStay(
        @Path("chatUserId") chatUserId: Long,
        @Path("stayId") stayId: Long?,
        @Body userHistoryRecord: ChatUserHistoryRecordDTOSimple
    ): Single<ChatUserHistoryRecordDTO>

    /**
     * Check if the provided code is valid for the end user
     *
     * @param chatUserCode Code received by the end user in the registration process
     * @return [Completable]
     */
    @GET("endusers/{chatUserCode}/validation")
    fun EndUsers_ValidateEndUser(
        @Path("chatUserCode") chatUserCode: String
    ): Completable

    /**
     * Get application configuration.
     *
     * @param entityIdentifier Entity identifier
     * @return [Single]<[AppConfigurationDTO]>
     */
    @GET("entities/{entityIdentifier}/config/app")
    fun Entities_GetAppConfigurations(
        @Path("entityIdentifier") entityIdentifier: Long
    ): Single<AppConfigurationDTO>

    /**
     * Get the chat service state for a specific entity
     *
     * @param entityIdentifier Entity identifier of the entity to retrieve the chat service state
     * @return [Single]<[ChatServiceStateDTO]>
     */
    @GET("entities/{entityIdentifier}/config/chat/state")
    fun Entities_GetChatServiceState(
        @Path("entityIdentifier") entityIdentifier: Long
    ): Single<ChatServiceStateDTO>

    /**
     * Get event notifications by chat user id
     *
     * @param userId User identifier
     * @param processed Events processed / not processed
     * @return [Single]<[List]<[EventNotificationDTO]>>
     */
    @GET("event-notifications")
    fun EventNotifications_Get(
        @Query("userId") userId: Long?,
        @Query("processed") processed: Boolean?
    ): Single<List<EventNotificationDTO>>

    /**
     * Update event notification
     *
     * @param identifier Event identifier
     * @param update Event notification update
     * @return [Single]<[EventNotificationUpdateDTO]>
     */
    @POST("event-notifications/{identifier}/updates")
    fun EventNotififications_PostUpdate(
        @Path("identifier") identifier: Int,
        @Body update: EventNotificationUpdateDTO
    ): Single<EventNotificationUpdateDTO>

    /**
     * Get the bill with query arguments
     *
     * @param billParametersId GetBillParameters Id property
     * @param billParametersGuestAccountId GetBillParameters Guest account id property
     * @param billParametersReservationId GetBillParameters Reservation id property
     * @param billParametersRoom GetBillParameters Room property
     * @param billParametersEntityId GetBillParameters Entity Identifier property
     * @param billParametersEntitySystemIntegrationId GetBillParameters Entity system integration property
     * @return [Single]<[GuestBillDTO]>
     */
    @GET("in-stay/billing")
    fun InStay_GetBill(
        @Query("billParameters.id") billParametersId: String?,
        @Query("billParameters.guestAccountId") billParametersGuestAccountId: String?,
        @Query("billParameters.reservationId") billParametersReservationId: String?,
        @Query("billParameters.room") billParametersRoom: String?,
        @Query("billParameters.entityId") billParametersEntityId: Long?,
        @Query("billParameters.entitySystemIntegrationId") billParametersEntitySystemIntegrationId: Int?
    ): Single<GuestBillDTO>

    /**
     * Get the bill
     *
     * @param billParameters GuestBillParameters object
     * @return [Single]<[GuestBillDTO]>
     */
    @POST("in-stay/billing")
    fun InStay_GetBillWithPost(
        @Body billParameters: GetGuestBillDTO
    ): Single<GuestBillDTO>

    /**
     * Get rewards card picture
     *
     * @param tenantId Tenant Id
     * @param name User name
     * @param email User email
     * @return [Single]<[String]>
     */
    @GET("membership/card/{tenantId}")
    fun Membership_GetCard(
        @Path("tenantId") tenantId: String,
        @Query("name") name: String?,
        @Query("email") email: String?
    ): Single<String>

    /**
     * Get reservation with the query arguments
     *
     * @param reservationParametersEntity Parameter Entity
     * @param reservationParametersReservation Parameter Reservation
     * @param reservationParametersFirstName Parameter Name
     * @param reservationParametersLastName Parameter Surname
     * @param reservationParametersEmail Parameter Email
     * @return [Single]<[GuestReservationDTO]>
     */
    @GET("pre-stay/reservations")
    fun PreStay_GetReservation(
        @Query("reservationParameters.entity") reservationParametersEntity: Long?,
        @Query("reservationParameters.reservation") reservationParametersReservation: String?,
        @Query("reservationParameters.firstName") reservationParametersFirstName: String?,
        @Query("reservationParameters.lastName") reservationParametersLastName: String?,
        @Query("reservationParameters.email") reservationParametersEmail: String?
    ): Single<GuestReservationDTO>

    /**
     * Create a new Request
     *
     * @param entity Request entity
     * @return [Single]<[RequestFullDTO]>
     */
    @POST("requests")
    fun Requests_Create(
        @Body entity: RequestFullDTO
    ): Single<RequestFullDTO>

    /**
     * Create notes related to a request
     *
     * @param requestIdentifier Request identifier
     * @param entity Create request notes entity
     * @return [Single]<[RequestNoteFullDTO]>
     */
    @POST("requests/{requestIdentifier}/notes")
    fun Requests_CreateNote(
        @Path("requestIdentifier") requestIdentifier: Int,
        @Body entity: RequestNoteCreateDTO
    ): Single<RequestNoteFullDTO>

    /**
     * Get the requests associated with specified entity identifier and (optional) with specified chat user
     *
     * @param entityId Requester entity identifier
     * @param chatUserId Chat user identifier
     * @param type Request type
     * @param state Request state
     * @param page Page number
     * @param pageSize Page size (items per page)
     * @param orderBy Result order by
     * @param contentLanguage Requested content language
     * @param includeMetadata Defines if the entity metadata will return with the response data
     * @return [Single]<[List]<[RequestDTO]>>
     */
    @GET("requests")
    fun Requests_Get(
        @Query("entityId") entityId: Long?,
        @Query("chatUserId") chatUserId: Long?,
        @Query("type") type: String?,
        @Query("state") state: List<String>?,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("orderBy") orderBy: String?,
        @Query("contentLanguage") contentLanguage: Int?,
        @Query("includeMetadata") includeMetadata: Boolean?
    ): Single<List<RequestDTO>>

    /**
     * Get request full information by request identifier
     *
     * @param identifier Request identifier
     * @return [Single]<[RequestFullDTO]>
     */
    @GET("requests/{identifier}")
    fun Requests_GetByIdentifier(
        @Path("identifier") identifier: Int
    ): Single<RequestFullDTO>

    /**
     * Check the read state of the provided notes
     *
     * @param requestIdentifier Request identifier
     * @param messageIdentifiers Note identifiers
     * @return [Completable]
     */
    @POST("requests/{requestIdentifier}/notes/checkread")
    fun Requests_GetMessagesCheckRead(
        @Path("requestIdentifier") requestIdentifier: Int,
        @Body messageIdentifiers: List<Long>
    ): Completable

    /**
     * Get note of a request
     *
     * @param requestIdentifier Request identifier
     * @param identifier Request note identifier
     * @return [Single]<[RequestNoteFullDTO]>
     */
    @GET("requests/{requestIdentifier}/notes/{identifier}")
    fun Requests_GetNote(
        @Path("requestIdentifier") requestIdentifier: Int,
        @Path("identifier") identifier: Long
    ): Single<RequestNoteFullDTO>

    /**
     * Get request notes
     *
     * @param requestIdentifier Request identifier
     * @param requestId Request identifier
     * @param sentByUser Sent by end user
     * @param fromDate Return notes since a given date
     * @param page Page number
     * @param pageSize Page size (items per page)
     * @param orderBy Result order by
     * @param contentLanguage Requested content language
     * @param includeMetadata Defines if the entity metadata will return with the response data
     * @return [Single]<[List]<[RequestNoteDTO]>>
     */
    @GET("requests/{requestIdentifier}/notes")
    fun Requests_GetNotes(
        @Path("requestIdentifier") requestIdentifier: Int,
        @Query("requestId") requestId: Int?,
        @Query("sentByUser") sentByUser: Boolean?,
        @Query("fromDate") fromDate: String?,
        @Query("page") page: Int?,
        @Query("pageSize") pageSize: Int?,
        @Query("orderBy") orderBy: String?,
        @Query("contentLanguage") contentLanguage: Int?,
        @Query("includeMetadata") includeMetadata: Boolean?
    ): Single<List<RequestNoteDTO>>

    /**
     * Mark note as been read by the chat user
     *
     * @param requestIdentifier Request identifier
     * @param identifier Mark note as read identifier
     * @return [Single]<[RequestNoteFullDTO]>
     */
    @PATCH("requests/{requestIdentifier}/notes/{identifier}/read")
    fun Requests_MarkNoteAsRead(
        @Path("requestIdentifier") requestIdentifier: Int,
        @Path("identifier") identifier: Long
    ): Single<RequestNoteFullDTO>

    /**
     * Set request notes as read
     *
     * @param requestIdentifier Request identifier
     * @param beforeDate Date time
     * @return [Completable]
     */
    @PATCH("requests/{requestIdentifier}/notes/read-before")
    fun Requests_SetAsReadBefore(
        @Path("requestIdentifier") requestIdentifier: Int,
        @Query("beforeDate") beforeDate: String?
    ): Completable

    /**
     * Update request state
     *
     * @param identifier Request identifier
     * @param requestPatch Request state update
     * @return [Single]<[RequestFullDTO]>
     */
    @PATCH("requests/{identifier}/state")
    fun Requests_UpdateState(
        @Path("identifier") identifier: Int,
        @Body requestPatch: RequestUpdateStateDTO
    ): Single<RequestFullDTO>

    /**
     * Get the entities that are members of a group
     *
     * @param searchQueryGroupParentId Identifier of the entity that is parent of the child members searched for.
     * @param searchQueryName Name of child entity to search for
     * @param searchQueryQuery Query string
     * @param searchQueryFullTextSearchRank Full text search rank level
     * @param searchQueryPage Page number
     * @param searchQueryPageSize Page size (items per page)
     * @param searchQueryOrderBy Result order by
     * @param searchQueryContentLanguage Requested content language
     * @param searchQueryIncludeMetadata Defines if the entity metadata will return with the response data
     * @return [Single]<[List]<[EntityDTO]>>
     */
    @GET("search/group-members")
    fun Searches_SearchGroupMembers(
        @Query("searchQuery.groupParentId") searchQueryGroupParentId: Long?,
        @Query("searchQuery.name") searchQueryName: String?,
        @Query("searchQuery.query") searchQueryQuery: String?,
        @Query("searchQuery.fullTextSearchRank") searchQueryFullTextSearchRank: Int?,
        @Query("searchQuery.page") searchQueryPage: Int?,
        @Query("searchQuery.pageSize") searchQueryPageSize: Int?,
        @Query("searchQuery.orderBy") searchQueryOrderBy: String?,
        @Query("searchQuery.contentLanguage") searchQueryContentLanguage: Int?,
        @Query("searchQuery.includeMetadata") searchQueryIncludeMetadata: Boolean?
    ): Single<List<EntityDTO>>
}
