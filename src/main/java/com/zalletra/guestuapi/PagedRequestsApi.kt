package com.zalletra.guestuapi

import io.reactivex.Single
import io.swagger.client.model.RequestDTO
import io.swagger.client.model.RequestNoteDTO
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.GET

/**
 * Calls return Retrofit's Result rather than the bare body, so the paging headers stay readable. A
 * Result carries HTTP and network failures as values instead of failing the Single. convert()
 * reads the headers and turns those failures back into errors. Paging is 1-based, as requestAll
 * starts at page 1. includeMetadata defaults to true on both calls.
 */
interface PagedRequestsApi {
    /**
     * Get multiple requests.
     *
     * @param entityId EntityId information of the request
     * @param chatUserId EndUserId of the request
     * @param type Type of the request.
     * @param state State of the request.
     * @param page Specify the page you want to return. The page parameter is used in conjunction with the page size parameter.
     * @param pageSize Specify the page size for the query. The page size parameter is used in conjunction with the page parameter.
     * @param orderBy Specify the order by condition to use for the returned entities.
     * @param contentLanguage The language for the resulting content.
     * @param includeMetadata Specifies if the response should contain an additional meta data block.
     * @return Single of the raw result holding one page of requests
     */
    @GET("requests")
    fun requestsGetPaged(@retrofit2.http.Query("entityId") entityId: Long?, @retrofit2.http.Query("chatUserId") chatUserId: Long? = null, @retrofit2.http.Query("type") type: kotlin.String? = null, @retrofit2.http.Query("state") state: List<kotlin.String>? = null, @retrofit2.http.Query("page") page: kotlin.Int? = null, @retrofit2.http.Query("pageSize") pageSize: kotlin.Int? = null, @retrofit2.http.Query("orderBy") orderBy: kotlin.String? = null, @retrofit2.http.Query("contentLanguage") contentLanguage: kotlin.Int? = null, @retrofit2.http.Query("includeMetadata") includeMetadata: kotlin.Boolean? = true): Single<Result<List<RequestDTO>>>

    /**
     * Get the notes of a request.
     *
     * @param requestIdentifier The unique identifier of the request.
     * @param requestId A unique identifier for a request.
     * @param sentByUser Whether content was sent by the User or not.
     * @param page Specify the page you want to return. The page parameter is used in conjunction with the page size parameter.
     * @param pageSize Specify the page size for the query. The page size parameter is used in conjunction with the page parameter.
     * @param orderBy Specify the order by condition to use for the returned entities.
     * @param contentLanguage The language for the resulting content.
     * @param includeMetadata Specifies if the response should contain an additional meta data block.
     * @return Single of the raw result holding one page of notes
     */
    @GET("requests/{requestIdentifier}/notes")
    fun requestsGetNotes(@retrofit2.http.Path("requestIdentifier") requestIdentifier: kotlin.Int, @retrofit2.http.Query("requestId") requestId: kotlin.Int? = null, @retrofit2.http.Query("sentByUser") sentByUser: kotlin.Boolean? = null, @retrofit2.http.Query("page") page: kotlin.Int? = null, @retrofit2.http.Query("pageSize") pageSize: kotlin.Int? = null, @retrofit2.http.Query("orderBy") orderBy: kotlin.String? = null, @retrofit2.http.Query("contentLanguage") contentLanguage: kotlin.Int? = null, @retrofit2.http.Query("includeMetadata") includeMetadata: kotlin.Boolean? = true): Single<Result<List<RequestNoteDTO>>>

}
