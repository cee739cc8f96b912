/*
 * Exposes request and note operations on one ApiClient, building the generated RequestsApi and
 * PagedRequestsApi services lazily from it. Single-item calls reduce the generated stream to its
 * first value with firstOrError. Paged calls turn each raw Result into PagedResults via convert.
 * listAll and getAllNotes pass a page-fetching lambda to requestAll, which fetches every page and
 * flattens them into one list.
 */
package com.zalletra.guestuapi

import io.reactivex.Single
import io.swagger.client.ApiClient
import io.swagger.client.api.RequestsApi
import io.swagger.client.model.RequestFullDTO
import io.swagger.client.model.RequestNoteCreateDTO
import io.swagger.client.model.RequestNoteDTO
import io.swagger.client.model.RequestNoteFullDTO
import io.swagger.client.model.RequestUpdateStateDTO

class NiceRequestsApi(private val apiClient: ApiClient) {
    private val requestsApi by lazy { apiClient.createService(RequestsApi::class.java) }
    private val pagedRequestsApi by lazy { apiClient.createService(PagedRequestsApi::class.java) }

    fun list(entityId: Long, userId: Long, page: Int? = null, pageSize: Int? = null) =
        pagedRequestsApi.requestsGetPaged(entityId, userId, page = page, pageSize = pageSize).map { it.convert() }


    /**
     * No page size is passed, so the server's default page size sets how many pages requestAll
     * fetches.
     */
    fun listAll(entityId: Long, userId: Long) = requestAll { list(entityId, userId, page = it) }

    fun get(requestId: Int): Single<RequestFullDTO> = requestsApi.requestsGetByIdentifier(requestId).firstOrError()

    fun create(request: RequestFullDTO): Single<RequestFullDTO> =
            requestsApi.requestsCreate(request).firstOrError()

    fun getAllNotes(requestId: Int): Single<List<RequestNoteDTO>> = getAllNotesUsingPaging(requestId)

    private fun getNotes(requestId: Int, page: Int? = null, pageSize: Int? = null) =
        pagedRequestsApi.requestsGetNotes(requestId, page = page, pageSize = pageSize).map { it.convert() }


    private fun getAllNotesUsingPaging(requestId: Int) = requestAll { getNotes(requestId, it) }

    fun markNoteAsRead(requestId: Int, noteId: Long): Single<RequestNoteFullDTO> =
            requestsApi.requestsMarkNoteAsRead(requestId, noteId).firstOrError()


    fun createNote(requestId: Int, noteText: String) =
        requestsApi.requestsCreateNote(requestId, RequestNoteCreateDTO().text(noteText)).firstOrError()


    /**
     * Cancelling sends a state update to CANCELLED rather than a delete.
     */
    fun cancel(requestId: Int) =
            requestsApi.requestsUpdateState(requestId, RequestUpdateStateDTO().state(RequestUpdateStateDTO.StateEnum.CANCELLED)).firstOrError()
}
