/*
 * ObjectBox entity for one shown notification, with read state, creation time and an optional
 * linked entity id.
 */
package com.zalletra.guestassistant.notifications

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import org.threeten.bp.OffsetDateTime

@Entity data class VisibleNotification(@Id var id: Long = 0, val message: String, val title:String?, val action:String? = null, val time: OffsetDateTime = OffsetDateTime.now(), var isRead: Boolean = false, var entityId: Long? = null) {

    /**
     * The lambda runs at once; a null title or action prints as the text null.
     */
    fun details() = { "message: "+message + "\n"+" title: " + title + "\n"+" action:" + action + "\n" + "";}()
}
