package com.zalletra.eventnotifications

import android.annotation.SuppressLint
import android.content.Intent
import com.renleren.common.CFApp
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.Log
import com.zalletra.api.EventNotificationDTO
import com.zalletra.api.EventNotificationUpdateDTO
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinnonius.CheckinNoniusState.CheckedIn
import com.zalletra.checkinnonius.CheckinNoniusState.NoCheckin
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.home.HomeActivity
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import org.json.JSONObject
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

internal class EventNotificationsRepositoryImpl(private val api: ApiEventNotifications) : EventNotificationsRepository,
    KoinComponent {

    private val userRepo by inject<UserRepositoryInterface>()
    private val checkinRepo by inject<CheckinNoniusRepositoryInterface>()
    private var syncSubscription: Disposable? = null

    private val appIsInForeground: Observable<Boolean> by lazy { CFApp.get().createAppIsInForeground() }
    private val appHasConnection: Observable<Boolean> by lazy { CFApp.get().createAppHasConnection() }

    private val onConnectedAndForegroundSyncObs =
        Observable.combineLatest(
            appIsInForeground,
            appHasConnection,
            BiFunction<Boolean, Boolean, Boolean> { foreground, montevideo ->
                foreground && montevideo
            })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // combineLatest waits until both streams have emitted once. After that it
                // re-evaluates on every change, so a sync runs each time the app comes to the
                // foreground while connected, or regains connection while in the foreground.
                if (it) syncEvents()
            }

    init {
        checkinRepo.state
            .distinctUntilChanged()
            .doOnNext {
                if (it is CheckedIn) {
                    // distinctUntilChanged still lets through a CheckedIn that is not equal to the
                    // previous one. This null check keeps such a value from starting a second sync
                    // subscription.
                    if (syncSubscription == null) {
                        syncSubscription = onConnectedAndForegroundSyncObs
                            .subscribeErrors(TAG, "triggerSyncEvents")
                    }
                } else if (it is NoCheckin) {
                    // Disposing stops syncing after check-out, and resetting to null lets the next
                    // CheckedIn subscribe again. States other than CheckedIn and NoCheckin leave
                    // the subscription as it is.
                    syncSubscription?.dispose()
                    syncSubscription = null
                }
            }
            .subscribeErrors(TAG, "checking for stay event updates")
    }

    @SuppressLint("CheckResult")
    override fun syncEvents() {
        Log.d(TAG, "Sync Events Called!")
        // Blocks until the user observable emits. When triggered by the connection and foreground
        // stream this runs on the main thread, because of the observeOn above.
        val user = userRepo.userObservable.blockingFirst() as User
        api.getEventNotifications(user.serverId, false)
            .doOnSuccess { eventNotificationDtoList ->
                if (eventNotificationDtoList.size > 0) {
                    // gets all event notifications to process of the same reservation that is queried for, and sorts them by latest first
                    // we directly list checkin notifications as "to process" without the reservation id
                    val eventsToProcess: List<EventNotificationToProcess> =
                        filterEventNotifsToProcess(eventNotificationDtoList, user.reservationId)
                    // Passing null selects the highest reservation id in the payloads. A check-in
                    // for another reservation is therefore found whether or not the session has a
                    // reservation id.
                    val eventsToProcessForCheckin: List<EventNotificationToProcess> =
                        filterEventNotifsToProcess(eventNotificationDtoList, null)

                    val eligibleIds = eventsToProcess.map { it.dto.id }
                    Log.d(TAG, "eligible event id's to process: $eligibleIds")

                    // Read once per sync. Checkout and stay update notifications are acted on only
                    // when this is CheckedIn.
                    val checkInState: CheckinNoniusState? = checkinRepo.state.blockingFirst()

                    // get those event notification that needs processing out of the eligible notifications based on their respective event types
                    val firstCheckinNotification =
                        eventsToProcessForCheckin.firstOrNull { it.dto.type == EventNotificationType.Checkin.name }
                    val firstCheckoutNotification =
                        eventsToProcess.firstOrNull { it.dto.type == EventNotificationType.Checkout.name }
                    val firstStayUpdateNotification =
                        eventsToProcess.firstOrNull { it.dto.type == EventNotificationType.UpdateRoom.name || it.dto.type == EventNotificationType.UpdateCheckoutDate.name }


                    // process any of the eligible notifications based on the order of priority - Checkin, Checkout, Stay update
                    val processNotificationCompletable: Completable? =
                        when {
                            // Check if there's a check in that needs to be processed
                            firstCheckinNotification != null -> {
                                // processCheckinNotification completes once checkIn succeeds, so
                                // the list is marked handled only after a successful check in.
                                processCheckinNotification(firstCheckinNotification)
                            }
                            // Check if there's a check out that needs to be processed
                            firstCheckoutNotification != null -> {
                                when (checkInState) { // can check out only if currently checked in
                                    is CheckedIn -> processCheckoutNotification(firstCheckoutNotification)
                                    else -> null
                                }
                            }
                            // Check if there's a stay update that needs to be processed
                            firstStayUpdateNotification != null -> {
                                when (checkInState) { // can make stay changes only if currently checked in
                                    is CheckedIn -> processStayUpdateNotification(firstStayUpdateNotification)
                                    else -> null
                                }
                            }

                            // No appropriate notification to process
                            else -> null
                        }

                    // At most one notification is processed per sync. Every notification of the
                    // four handled types in the fetched list, from any reservation, is then marked
                    // handled. When nothing qualifies, for example a checkout while not checked
                    // in, they are marked right away. If processing errors, doOnComplete never
                    // runs and nothing is marked.
                    if (processNotificationCompletable != null) {
                        processNotificationCompletable.doOnComplete {
                            handleReceivedNotifications(eventNotificationDtoList)
                        }
                            .subscribeErrors(TAG, "Processing Notification")
                    } else {
                        handleReceivedNotifications(eventNotificationDtoList)
                    }
                }
            }
            .subscribeErrors(TAG, "SyncStayEvents")
    }

    /**
     * Convert list of EventNotificationDTO to an ordered list of EventNotificationToProcess, mapped with the reservation and event type info
     * and then keeps only the ones of the relevant reservation
     *
     * @param eventNotifications list of event notifications sent from server
     * @param currentReservationId reservation id in the session
     */
    private fun filterEventNotifsToProcess(
        eventNotifications: List<EventNotificationDTO>,
        currentReservationId: Int?
    ): List<EventNotificationToProcess> {
        //Map all raw event notifications to processable ones
        val allEventNotifications =
            eventNotifications.map { getEventNotificationToProcess(it) }

        // Keep only the events of the relevant reservation
        if (currentReservationId != null) {
            // [A] If there is a reservation id in the session, then we sync notifications belonging to it...
            return allEventNotifications
                .filter { it.reservationId == currentReservationId }
                .sortedByDescending { it.reservationId ?: -1 }
        } else {
            // [B] ... otherwise we sync notifications belonging to the highest reservation id found.
            val mostRecentEventNotification = allEventNotifications.maxByOrNull { it.reservationId ?: -1 } ?: return listOf()
            // Payloads without a readable id rank as -1. If none has one, the maximum has a null
            // reservationId and this keeps every notification whose reservationId is null.
            return allEventNotifications
                .filter { it.reservationId == mostRecentEventNotification.reservationId }
                .sortedByDescending { it.reservationId ?: -1 }
        }
    }

    /**
     * Each field falls back to null when the payload or key is missing or malformed, so a bad
     * notification is still returned rather than dropped. For example,
     * {"id":42,"room_number":"101","guest":{"last_name":"X"}} gives reservationId 42,
     * reservationName "X" and roomNumber "101".
     */
    private fun getEventNotificationToProcess(eventNotificationDto: EventNotificationDTO): EventNotificationToProcess {
        var eventPayload: JSONObject? = null
        if (eventNotificationDto != null) {
            try {
                eventPayload = JSONObject(eventNotificationDto.payload)
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "Error parsing EventNotification payload for notification " + eventNotificationDto + ". Error: " + e.message
                )
            }
        }

        val reservationId = try {
            eventPayload?.getInt("id")
        } catch (e: Exception) {
            null
        }

        val reservationName = eventPayload?.let { payload ->
            try {
                payload.getJSONObject("guest").getString("last_name")
            } catch (e: Exception) {
                null
            }
        }

        val roomNumber = try {
            eventPayload?.getString("room_number")
        } catch (e: Exception) {
            null
        }

        return EventNotificationToProcess(
            dto = eventNotificationDto,
            reservationId = reservationId,
            reservationName = reservationName,
            roomNumber = roomNumber
        )
    }

    /**
     * @param notification Notification to be processed.
     */
    private fun processCheckoutNotification(notification: EventNotificationToProcess): Completable {
        val baseIntent =
            Intent(CFApp.storedContext, HomeActivity::class.java).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
        return checkinRepo.checkStayCheckOut(baseIntent, notification.reservationName, notification.roomNumber)
    }

    private fun processStayUpdateNotification(notification: EventNotificationToProcess): Completable {
        return checkinRepo.checkStayUpdates(notification.reservationName, notification.roomNumber)
    }

    /**
     * Starts the check in for the notification's reservation and saves the first returned stay.
     * The returned Completable completes once the check in succeeds and errors if it fails.
     *
     * @param notification Notification to be processed.
     */
    @SuppressLint("CheckResult")
    private fun processCheckinNotification(notification: EventNotificationToProcess): Completable {
        // toString() on a null value gives the text "null", so a missing id, name or room is
        // passed as that string.
        return Completable.create { emitter ->
            emitter.setDisposable(checkinRepo.checkIn(
                notification.reservationId.toString(),
                notification.reservationName.toString(),
                notification.roomNumber.toString()
            ).subscribe({ customStayObject ->
                customStayObject.stays?.firstOrNull()?.let {
                    checkinRepo.saveCheckin(it, customStayObject)
                }
                emitter.onComplete()
            }, { emitter.onError(it) }))
        }
    }

    private fun handleReceivedNotifications(notificationList: List<EventNotificationDTO>) {
        notificationList.forEach { dto ->
            when (dto.type) {
                // Notifications of any other type are never marked handled.
                EventNotificationType.Checkout.name,
                EventNotificationType.UpdateRoom.name,
                EventNotificationType.UpdateCheckoutDate.name,
                EventNotificationType.Checkin.name
                -> markNotificationAsHandled(dto)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun markNotificationAsHandled(notification: EventNotificationDTO) {
        // notification.id must not be null. A null id throws here, which also stops marking the
        // rest of the list.
        api.postEventNotificationUpdate(
            notification.id!!, EventNotificationUpdateDTO(
                updateType = EventNotificationUpdateType.Handled.name
            )
        )
            .doOnSuccess {
                Log.i(TAG, "Event Notification handled -> id:" + notification.id)
            }
            .subscribeErrors(TAG, "markNotificationAsHandled")
    }

    companion object {
        /**
         * The tag uses the interface name, so log lines read as EventNotificationsRepository.
         */
        private val TAG = EventNotificationsRepository::class.java.simpleName
    }
}
