/*
 * Defines the rows of the requests list: fixed rows for no requests, shortcuts and offline, titled
 * sections, and request rows. A request row is built from a Request, which supplies its title,
 * time, icon, unread note count and a status colour and label that depend on any Uniworld link.
 */
package com.zalletra.guestassistant.requests

import com.zalletra.app.t
import org.threeten.bp.OffsetDateTime

sealed class RowVM(open val itemId: Long) {
    object NoRequestsRowVM : RowVM(0)
    object ShortcutsRowVM : RowVM(2)
    object Offline : RowVM(5)
    data class SectionRowVM(val title: String, override val itemId: Long) : RowVM(itemId)
    /**
     * The itemId is 10 + requestId, so request ids of zero or more stay clear of the fixed ids 0,
     * 2 and 5.
     */
    data class RequestRowVM(val requestId: Long,
                            val title: String?,
                            val time: OffsetDateTime?,
                            val status: String,
                            val statusColor: Int,
                            val isCanceled: Boolean,
                            val icon: String?,
                            val unreadNoteCount: Int) : RowVM(10 + requestId) {
        constructor(request: Request) : this(request.id,
                fullTitle(request),
                request.createdOn,
                statusLabel(request),
                statusColorOf(request),
                request.state == RequestState.CANCELLED,
                request.typeIcon,
                request.unreadNotes ?: 0)

        companion object {

            // A content name goes on a second line: translated name "Towels" with content "Extra"
            // gives "Towels\nExtra".
            private fun fullTitle(request: Request): String? {
                return request.content?.name?.let {
                    request.getTranslatedName + "\n$it"
                } ?: request.getTranslatedName
            }

            // The Uniworld link wins over the state. A confirmed link gives the NEW colour, and an
            // unconfirmed one gives WORKING. With no link, the state's colour is used, else 0.
            private fun statusColorOf(request: Request): Int {
                return request.uniworld?.takeIf { it.confirmed }?.let { RequestState.NEW.color }
                        ?: RequestState.WORKING.takeIf { request.uniworld != null }?.color
                        ?: request.state?.color ?: 0
            }

            private fun statusLabel(request: Request) =
                    t(request.uniworld?.let { if (it.confirmed) "confirmed" else "pending" }
                            ?: request.state?.label ?: "")
        }
    }
}
