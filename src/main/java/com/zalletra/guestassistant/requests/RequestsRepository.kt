/*
 * Declares the request and note repository contract and the helpers around it. The merge functions
 * fold server DTOs into cached ObjectBox entities, reusing the local id and local-only fields; an
 * id of 0 inserts a new row. The file also converts items and content, provides ObjectBox query
 * and observable shortcuts keyed by local id, server id or note request id, and builds new
 * requests, adding a phone field on GP builds.
 */
package com.zalletra.guestassistant.requests

import io.reactivex.Completable
import io.reactivex.Observable
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.guestassistant.chat.ChatMessage
import com.zalletra.guestassistant.logLegibleErrorFromHttpException
import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.rx.observable
import io.objectbox.rx.observableOneByOne
import io.swagger.client.model.ContentDTO
import io.swagger.client.model.RequestDTO
import io.swagger.client.model.RequestFullDTO
import io.swagger.client.model.RequestItemDTO
import io.swagger.client.model.RequestNoteDTO
import io.swagger.client.model.RequestNoteFullDTO
import org.threeten.bp.OffsetDateTime

/**
 * Reads are exposed as Rx observables and writes as Completables.
 */
interface RequestsRepository {
    val requestsObservable: Observable<List<Request>>
    val uniworldRequestsObservable: Observable<List<Request>>

    fun store(requests: List<Request>): Any

    fun observeRequest(id: Long): Observable<Request>

    fun fetchLatest(): Completable
    fun refreshRequestByServerId(serverId: Long): Completable
    fun newRequest(newRequest: Request): Completable
    fun newRequestOffline(request: Request): Completable
    fun cancelRequest(request: Request): Completable
    fun clear(): Completable

    /** Fetches the notes of the request. */
    fun fetchNotes(request: Request): Completable
    fun fetchLatestNotes(): Completable
    fun newUserNote(request: Request, text: String): Completable
    fun observeNotes(request: Request): Observable<List<Note>>
    fun markRequestNotesAsRead(request: Request): Completable
    fun unreadCount(): Observable<Int>
    fun observeRequestAndNotes(id: Long): Observable<Pair<Request, List<Note>>>

    fun observeRequestByServerId(serverId: Long): Observable<Request>

}

/**
 * doOnError only logs; the error still propagates to subscribers.
 */
internal fun Completable.logHttpErrors(tag: String, context: String): Completable {
    return doOnError {
        logLegibleErrorFromHttpException(tag, context, it)
    }
}

/**
 * Rebuilds a cached request from the full server copy. The local row id, the uniworld part and
 * the locally tracked note state (unread count, last note check, cached note) are kept. An id of
 * 0 makes ObjectBox insert a new row.
 */
internal fun Request?.merge(dto: RequestFullDTO): Request {
    val existing = this

    return Request(
        existing?.id ?: 0,
        dto.id.toLong(),
        null,
        dto.requestItems.map { RequestField(it.key, it.value, it.code) },
        updatedOn = dto.updatedOn,
        state = RequestState.from(dto.state),
        createdOn = dto.createdOn,
        lastCheckForNotes = existing?.lastCheckForNotes,
        unreadNotes = existing?.unreadNotes ?: 0,
        typeId = dto.type.id.toLong(),
        typeName = dto.type.name,
        typeIcon = dto.type.icon,
        typeImage = dto.type.image,
        typeBackgroundImage = dto.type.backgroundImage,
        lastNoteCreatedOn = dto.lastUpdate ?: existing?.lastNoteCreatedOn,
        mostRecentCachedNote = existing?.mostRecentCachedNote,

        userFields = existing?.userFields ?: emptyList(),
        content = existing?.content ?: dto.associatedContent?.fromDTO() ?: null,
        uniworld = existing?.uniworld
    )
}

private fun ContentDTO.fromDTO(): RequestContent? {
    // Content types other than the four listed map to null, and the content is then dropped.
    val cType: RequestContentType? = when (type) {
        ContentDTO.TypeEnum.GENERIC    -> RequestContentType.GENERIC
        ContentDTO.TypeEnum.PLACE      -> RequestContentType.PLACE
        ContentDTO.TypeEnum.COLLECTION -> RequestContentType.COLLECTION
        ContentDTO.TypeEnum.EVENT      -> RequestContentType.EVENT
        else                  -> null
    }
    return cType?.let { RequestContent(id.toLong(), it, name) }
}

/**
 * Merges the summary DTO. It has no items, updatedOn, content or uniworld part, so those come
 * only from the existing row. lastNoteCreatedOn is always taken from the DTO, even when null.
 */
internal fun Request?.merge(dto: RequestDTO): Request {
    val existing = this

    return Request(
        id = existing?.id ?: 0,
        serverId = dto.id.toLong(),
        oldData = existing?.oldData,
        newData = existing?.newData ?: null,
        updatedOn = existing?.updatedOn ?: null,
        state = RequestState.from(dto.state),
        createdOn = dto.createdOn,
        lastCheckForNotes = existing?.lastCheckForNotes ?: null,
        unreadNotes = existing?.unreadNotes ?: 0,
        typeId = dto.type.id.toLong(),
        typeName = dto.type.name,
        typeIcon = dto.type.icon,
        typeImage = dto.type.image,
        typeBackgroundImage = dto.type.backgroundImage ?: existing?.typeBackgroundImage,
        lastNoteCreatedOn = dto.lastUpdate,
        mostRecentCachedNote = existing?.mostRecentCachedNote,

        userFields = existing?.userFields ?: emptyList(),
        content = existing?.content ?: null,
        uniworld = existing?.uniworld
    )
}

/**
 * DTO fields win when non-null, and cached values fill the gaps. wasRead defaults to false when
 * both are null; for example, a null DTO flag with a cached true gives true.
 */
internal fun Note?.merge(dto: RequestNoteDTO): Note {
    val existing = this

    val note = Note(
        existing?.id ?: 0,
        serverId = dto.id,
        text = dto.text ?: existing?.text,
        wasSentByUser = dto.isWasSentByUser ?: existing?.wasSentByUser,
        wasRead = dto.isWasRead ?: existing?.wasRead ?: false,
        readOn = dto.readOn ?: existing?.readOn,
        createdOn = dto.createdOn ?: existing?.createdOn
    )
    // Keep the link to the request of the existing note
    existing?.request?.target?.let { note.request.target = it }
    return note

}
/**
 * Applies the same rules as the summary-note merge to the full note DTO.
 */
internal fun Note?.merge(dto: RequestNoteFullDTO): Note {
    val existing = this

    val note = Note(
        existing?.id ?: 0,
        serverId = dto.id,
        text = dto.text ?: existing?.text,
        wasSentByUser = dto.isWasSentByUser ?: existing?.wasSentByUser,
        wasRead = dto.isWasRead ?: existing?.wasRead ?: false,
        readOn = dto.readOn ?: existing?.readOn,
        createdOn = dto.createdOn ?: existing?.createdOn
    )
    // Keep the link to the request of the existing note
    existing?.request?.target?.let { note.request.target = it }
    return note

}

/**
 * Builds a fresh note linked to the given request; a null id becomes 0, so the note is inserted.
 * This summary form sets no createdOn.
 */
private fun RequestNoteDTO.asNote(id: Long? = 0, request: Request): Note {
    return Note(id ?: 0,
        serverId = this.id,
        text = this.text,
        wasSentByUser = this.isWasSentByUser,
        wasRead = this.isWasRead,
        readOn = this.readOn
    ).also {
        it.request.target = request
    }
}
/**
 * Like the summary conversion, but this form also copies createdOn.
 */
private fun RequestNoteFullDTO.asNote(id: Long? = 0, request: Request): Note {
    return Note(id ?: 0,
        serverId = this.id,
        text = this.text,
        wasSentByUser = this.isWasSentByUser,
        wasRead = this.isWasRead,
        readOn = this.readOn,
        createdOn = createdOn
    ).also {
        it.request.target = request
    }
}

/**
 * Fills a preallocated array in iteration order, one element per item.
 */
private fun <T> Collection<T>.mapToLongArray(f: (T) -> Long): LongArray {
    val array = LongArray(this.size)
    forEachIndexed { i, item -> array[i] = f(item) }
    return array
}

@Suppress("NOTHING_TO_INLINE")
inline fun Box<Request>.idQuery(id: Long) = query().equal(Request_.id, id).build()!!
@Suppress("NOTHING_TO_INLINE")
inline fun Box<Request>.serverIdQuery(serverId: Long) = query().equal(Request_.serverId, serverId).build()!!
@Suppress("NOTHING_TO_INLINE")
inline fun Box<Request>.serverId(serverId: Long) = serverIdQuery(serverId).findFirst()
val Box<Request>.allServerIds: LongArray
    get() {
        // Returns the serverId property of Request rows as a primitive array.
        return query().build().property(Request_.serverId).findLongs()!!
    }

/**
 * Observes rows whose uniworld part is set, adding the same event, disposal and subscription
 * logging as the fragment's log helper under the "UniworldChecker" tag when logging is enabled.
 */
fun Box<Request>.observeAllUniworld(): Observable<List<Request>> {
    val tag = "UniworldChecker"
    val msg = "observeAllUniworld"
    var observable = query().notNull(Request_.uniworld).build().observable()
    if (canLog) {
        observable = observable.doOnEach { notification ->
            when {
                notification.isOnNext -> Log.d(tag, "$msg [Next: ${notification.value}]")
                notification.isOnError -> Log.d(tag, "$msg [Error: ${notification.error}]")
                notification.isOnComplete -> Log.v(tag, "$msg [Completed]")
                else -> TODO()
            }
        }
        if (canLog) {
            observable = observable.doOnDispose { Log.v(tag, "$msg [Disposed]") }
        }
        if (canLog) {
            observable = observable.doOnSubscribe {
                Log.v(tag, "$msg [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
            }
        }
    }
    return observable
}

@Suppress("NOTHING_TO_INLINE")
inline fun Box<Note>.requestId(requestId: Long) = query().equal(Note_.requestId, requestId).build()!!
@Suppress("NOTHING_TO_INLINE")
inline fun Box<Note>.observeRequestId(requestId: Long) = query().equal(Note_.requestId, requestId).build()!!.observable()
@Suppress("NOTHING_TO_INLINE")
inline fun <T> Box<T>.observeAll() = query().build().observable()!!
@Suppress("NOTHING_TO_INLINE")
inline fun Box<ChatMessage>.observeAllSorted(property: Property<ChatMessage>) = query().order(property).build().observable()!!
/**
 * Sorts by server id in descending order, treating a null id as 0. For example, 7, null and 12
 * come out as 12, 7, null.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Box<Request>.observeAllSorted() = query().sort { r1, r2 ->
    -(r1.serverId ?: 0L).compareTo(r2.serverId ?: 0L)
}.build().observable()!!

// On GP builds the phone id is sent as an additional field
fun makeRequest(
    typeId: Long,
    data: List<RequestField>,
    userFields: List<String>,
    content: RequestContent? = null,
    typeName: String? = null,
    typeIcon: String? = null,
    uniworld: UniworldRequest? = null
): Request {
    // On GP builds the phone entry goes first. For example, data [A] with user fields ["x"]
    // becomes [ZalleTraPhone, A] with ["x", "ZalleTraPhone"]. The creation time is the current
    // time.
    return Request(
        typeId = typeId,
        newData = (if (AppObservables.build.isGP) mutableListOf(RequestField("ZalleTraPhone", AppObservables.gpId)) + data else data),
        userFields = (if (AppObservables.build.isGP) userFields + "ZalleTraPhone" else userFields),
        createdOn = OffsetDateTime.now(),
        typeName = typeName,
        typeIcon = typeIcon,
        content = content,
        uniworld = uniworld
    )
}

/**
 * Maps each server item to a field, carrying over its code.
 */
fun List<RequestItemDTO>.toRequestFields() = map { RequestField(it.key, it.value, code = it.code) }
/**
 * Maps each field back to a server item, carrying over key, value and code.
 */
fun List<RequestField>.toDTOs() = map { RequestItemDTO().key(it.key).value(it.value).code(it.code) }

@Suppress("NOTHING_TO_INLINE")
inline fun Box<Request>.observeId(id: Long) = query().equal(Request_.id, id).build()!!.observableOneByOne()
@Suppress("NOTHING_TO_INLINE")
inline fun Box<Request>.observeServerId(serverId: Long) = query().equal(Request_.serverId, serverId).build()!!.observableOneByOne()
