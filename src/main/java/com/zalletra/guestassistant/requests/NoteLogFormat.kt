/*
 * Formats a Note as one log line: ids, request id, time, quoted text.
 */
package com.zalletra.guestassistant.requests

internal object NoteLogFormat: (Note) -> CharSequence {
    override fun invoke(note: Note): CharSequence = "#${note.id}/${note.serverId} R:${note.requestId} @ ${note.createdOn} '${note.text}'"
}
