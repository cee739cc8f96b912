/*
 * Turns an incoming push payload (a string map plus its send time) into a Notif, shows it, and
 * reports whether anything was shown. getNotif builds a VisibleNotification from the "alert",
 * "Title" and "action" entries. It then parses the action JSON with Gson and picks a Notif factory
 * by the action's screen and contentId. Every route except Concierge, and RequestState or Request
 * with a contentId, first stores the notification in the lazily resolved NotificationsRepository.
 */
package com.zalletra.app

import android.content.Context
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zalletra.guestassistant.notifications.NotificationsRepository
import com.zalletra.guestassistant.notifications.VisibleNotification
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext
import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId

object StandardZalleTraNotification {

    private val TAG = this::class.java.simpleName

    /**
     * Resolved from the Koin standalone context on first access, so Koin must be started before
     * any payload reaches a storing path.
     */
    private val notifsRepo: NotificationsRepository by lazy {
        StandAloneContext.getKoin().koinContext.instanceRegistry.resolve<NotificationsRepository>(
            InstanceRequest("", NotificationsRepository::class, null, emptyParameterDefinition())
        )
    }

    /**
     * Returns true only when getNotif produced a Notif and display() was called; a payload without
     * "alert" yields false.
     */
    fun tryDisplayStandardNotif(context: Context, data: Map<String, String>, sentTime: Instant): Boolean {
        getNotif(context, data, sentTime)?.let {
            it.display()
            return true
        }
        return false
    }

    private fun getNotif(context: Context, data: Map<String, String>, sentTime: Instant): Notif? {
        // The send instant is given the device's current zone offset.
        val time = OffsetDateTime.ofInstant(sentTime, ZoneId.systemDefault())

        // With no "alert" entry the payload is not a standard notification and null is returned;
        // the id is always 0.
        val notification = data["alert"]?.let { alert -> VisibleNotification(0, alert, data["Title"], data["action"], time) } ?: return null
        Log.i(TAG, "getNotif Notification: ${notification.details()}")

        // Newlines become spaces, so "a\nb" is shown as "a b".
        val message = notification.message.replace("\n", " ")
        val actionJson = notification.action
        val title = notification.title

        if (actionJson == null) {
            notifsRepo.put(notification)
            return Notif.defaultNotif(context, message, title)
        }

        // Malformed action JSON is handled like a missing action: the notification is stored and
        // shown as the default notif.
        val action: NotificationAction = try {
            Gson().fromJson(actionJson, NotificationAction::class.java)
        } catch (e: JsonSyntaxException) {
            Log.w(TAG, "Failed to parse json of $actionJson", e)
            notifsRepo.put(notification)
            return Notif.defaultNotif(context, message, title)
        }

        val contentId = action.contentId

        // Concierge wins whatever the contentId and returns before anything is stored.
        if (action.screen == "Concierge") {
            return Notif.conciergeNotif(context, message, title)
        }

        // RequestState and Request need a contentId; {"screen":"Request"} without one falls
        // through, is stored and ends in defaultNotif.
        if (action.screen == "RequestState" && contentId != null) {
            return Notif.requestNotif(context, message, title, contentId)
        }

        if (action.screen == "Request" && contentId != null) {
            return Notif.requestNotesNotif(context, message, title, contentId)
        }

        // From here on, every route stores the notification before choosing its Notif.
        notifsRepo.put(notification)

        if (action.screen == "Sync") {
            return Notif.syncEventsNotif(context, message, title)
        }

        // Point, Event and Collection need a contentId; an unknown screen or a missing id ends in
        // defaultNotif.
        if (contentId != null) {
            if (action.screen == "Point") {
                return Notif.placeNotif(context, message, title, contentId)
            } else if (action.screen == "Event") {
                return Notif.eventNotif(context, message, title, contentId)
            }
            if (action.screen == "Collection") {
                return Notif.collectionNotif(context, message, title, contentId)
            }
        }

        return Notif.defaultNotif(context, message, title)
    }
}
