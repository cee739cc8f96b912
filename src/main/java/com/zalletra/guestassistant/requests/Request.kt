package com.zalletra.guestassistant.requests

import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.mapNotNull
import com.zalletra.app.EntityConfig
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import java.util.Date
import org.threeten.bp.OffsetDateTime

@Entity
@Suppress("DEPRECATION")
data class Request(
    @Id
    var id: Long = 0L,
    var serverId: Long? = null,
    @Deprecated("Use 'data' or 'newData'. This exists for backwards compatibility with existing data.")
    var oldData: Map<String, String?>? = null,
    var newData: List<RequestField>? = null,

    var updatedOn: OffsetDateTime? = null,
    var state: RequestState? = null,
    var createdOn: OffsetDateTime? = null,

    /**
     * Used to know when to update the list of notes.
     */
    var lastCheckForNotes: Date? = null,

    /**
     * Number of unread notes.
     * Starts as null until we can peg a first definite time.
     * This is the total number of unread as defined by the API.
     * At the start of the app the number of locally unread might be lower than
     * the given by the API, so they shouldn't be trusted when it's the case.
     */
    var unreadNotes: Int? = null,
    var typeId: Long? = null,
    var typeName: String? = null,
    var typeIcon: String? = null,
    var typeImage: String? = null,
    var typeBackgroundImage: String? = null,

    var lastNoteCreatedOn: OffsetDateTime? = null,

    var mostRecentCachedNote: OffsetDateTime? = null,

    /**
     * By default true when the most recent cached note differs from [lastNoteCreatedOn].
     */
    var needsNotesUpdate: Boolean = mostRecentCachedNote != (lastNoteCreatedOn ?: OffsetDateTime.MAX),

    var userFields: List<String> = emptyList(),

    val content: RequestContent? = null,

    val uniworld: UniworldRequest? = null
) {
    @Transient
    @JvmField
    @Suppress("unused")
    var __boxStore: BoxStore? = null

    /**
     * Made here: without ObjectBox's build plugin nothing else sets it.
     */
    var notes: ToMany<Note> = ToMany(this, Request_.notes)

    /**
     * Computed once per instance; the first read blocks the calling thread until the entity config
     * reports Loaded or the timeout passes. Null when typeId is null.
     */
    val getTranslatedName: String? by lazy {
        typeId?.let { typeId ->
            val id = typeId.toInt()
            val single = EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }.firstOrError()
            val duration = CFDuration(1, 13)
            val tag = EntityConfig.TAG
            // Waits for the loaded config, naming the caller in the timeout message
            val loaded = single
                    .timeout(duration.getLongValue(), duration.asTimeUnit)
                    .onErrorResumeNext(
                            ErrorRemapper<EntityConfig.Status.Loaded, Any>(TimeoutMessageRewriter(tag, "blockingGet")))
                    .toMaybe()
                    .onErrorComplete().blockingGet()!!

            loaded.config.getRequestNameById(id)
        }
    }

    /**
     * newData wins over oldData; with duplicate keys the last field's value is kept. Null only
     * when both are null.
     */
    val data: Map<String, String?>? by lazy { newData?.associate { it.key to it.value } ?: oldData }

    val isOpen: Boolean get() = state == RequestState.NEW || state == RequestState.WORKING
    val isCanceled: Boolean get() = state == RequestState.CANCELLED

    /**
     * Also true when state is null or any state other than NEW and WORKING.
     */
    val isClosed: Boolean get() = !isOpen

    /**
     * Compare the number of unread notes in memory vs the number of unread notes in the API,
     * can be used to check if notes should be refreshed.
     *
     * @return false when the request has no server id.
     *         True when the number of unreadNotes is unknown.
     *         True when there are less unread notes in memory than unreadNotes
     *         False when it has the exact same number of unread notes or more in memory
     */
    val needsNoteRefreshBasedOnUnreadCount: Boolean
        get() {
            if (serverId == null) return false
            val unreadOnServer = unreadNotes ?: return true
            // Counts only unread notes whose wasSentByUser is false; e.g. 2 local against an API
            // count of 3 returns true.
            val unreadInLocalMemory = notes.count { it.wasSentByUser == false && !it.wasRead }
            return unreadInLocalMemory < unreadOnServer
        }
}
