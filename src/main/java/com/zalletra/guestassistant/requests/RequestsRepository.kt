package com.zalletra.guestassistant.requests

import io.reactivex.Completable
import io.reactivex.Observable

interface RequestsRepository {
    val requestsObservable: Observable<List<Request>>
    val uniworldRequestsObservable: Observable<List<Request>>

    fun store(requests: List<Request>): Any

    /**
     * Takes the local id, while observeRequestByServerId and refreshRequestByServerId take the
     * server id.
     */
    fun observeRequest(id: Long): Observable<Request>

    fun fetchLatest(): Completable
    fun refreshRequestByServerId(serverId: Long): Completable
    fun newRequest(newRequest: Request): Completable
    fun newRequestOffline(request: Request): Completable
    fun cancelRequest(request: Request): Completable
    fun clear(): Completable

    /** Fetches the notes of the request. */
    fun fetchNotes(it: Request): Completable
    fun fetchLatestNotes(): Completable
    fun newUserNote(it: Request, text: String): Completable
    fun observeNotes(it: Request): Observable<List<Note>>
    fun markRequestNotesAsRead(it: Request): Completable
    fun unreadCount(): Observable<Int>
    /**
     * Emits the request paired with its notes under the same local id.
     */
    fun observeRequestAndNotes(id: Long): Observable<Pair<Request, List<Note>>>

    fun observeRequestByServerId(serverId: Long): Observable<Request>

}
