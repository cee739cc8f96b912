/*
 * Keeps a local ObjectBox store of chat messages in step with a chat web API for the current
 * registered user. A timer stream reacts to three inputs: whether the user is registered, whether
 * chat is enabled, and a high-priority flag. On each tick it calls refresh, which downloads the
 * conversation and inserts messages whose server id is not stored yet. Sending saves the message
 * locally first, then posts it and writes back the server id and time. Readers observe live
 * queries over the same box, so every put or remove re-emits the chat list and unread count.
 */
package com.zalletra.guestassistant.chat

import androidx.paging.DataSource
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.debugLog
import com.renleren.common.extensions.subscribeRetryOnError
import com.renleren.common.extensions.timeout
import com.renleren.common.utils.Log
import com.zalletra.app.retryWithInternetSecs
import com.zalletra.app.t
import com.zalletra.guestassistant.Coord
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestuapi.ChatApiInterface
import com.zalletra.guestuapi.ChatStatus
import com.jakewharton.rx.replayingShare
import io.objectbox.Box
import io.objectbox.android.ObjectBoxDataSource
import io.objectbox.rx.observable
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.swagger.client.model.ChatMessageDTO
import io.swagger.client.model.ChatMessageFullDTO
import org.threeten.bp.OffsetDateTime
import java.util.concurrent.TimeUnit

class ChatRepositoryImpl(
    private val web: ChatApiInterface,
    private val box: Box<ChatMessage>,
    userRepository: UserRepositoryInterface,
    private val enabled: Observable<Boolean>
) : ChatRepository {

    private val validUser: Observable<Boolean> = userRepository.userObservable.map { it.status.isRegistered }

    /**
     * Starts at false so the combineLatest below can emit before any setter call, and so the
     * getter's non-null assertion has a value to read.
     */
    private val highPriorityRefreshSubj = BehaviorSubject.createDefault(false)

    private val shouldBeRefreshing: Observable<Boolean> =
        Observables.combineLatest(validUser, enabled) { valid, isEnabled -> valid && isEnabled }
            .distinctUntilChanged()

    // Auto-refresh interval in seconds; 0 turns auto-refresh off.
    private var autoRefreshDisposable: Disposable = Observables
        .combineLatest(shouldBeRefreshing, highPriorityRefreshSubj) { refreshing, highPriority ->
            when {
                // Example: registered and enabled with the flag set gives 5; clearing the flag
                // gives 30; an unregistered user gives 0 whatever the flag says.
                !refreshing -> 0L
                highPriority -> 5L
                else -> 30L
            }
        }
        .distinctUntilChanged()
        .debounce(1, TimeUnit.SECONDS)
        .switchMapCompletable { seconds ->
            if (seconds == 0L) {
                Log.i(TAG, "AutoRefresh OFF")
            } else {
                Log.i(TAG, "AutoRefresh Interval: $seconds s")
            }
            // The outer switchMapCompletable drops the previous timer whenever the interval
            // changes, and interval with initial delay 0 refreshes at once on each change.
            if (seconds > 0) {
                Observable.interval(0, seconds, TimeUnit.SECONDS)
                    .switchMapCompletable {
                        // Errors are logged and swallowed per tick so one failed request does not
                        // end the timer; the inner switch also cancels a refresh still running
                        // when the next tick arrives.
                        refresh()
                            .doOnError { Log.w(TAG, "Auto Refresh Error -> Completing.", it) }
                            .onErrorComplete()
                    }
            } else {
                // Keeps the outer completable alive with no work until a non-zero interval
                // arrives.
                Completable.never()
            }
        }
        .subscribeRetryOnError(TAG, "Interval")

    override var highPriorityRefresh: Boolean
        get() = highPriorityRefreshSubj.value!!
        set(value) {
            highPriorityRefreshSubj.onNext(value)
        }

    /**
     * Emits the whole list ordered by creation time on subscribe and after each box change;
     * replayingShare shares one query subscription and replays the latest list to late
     * subscribers.
     */
    override val chatObservable: Observable<List<ChatMessage>> = box.query()
        .order(ChatMessage_.createdOn)
        .build()
        .observable()
        .debugLog(TAG, "chatObservable")
        .replayingShare()

    /**
     * Waits for a registered user, fetches all messages on the io scheduler and stores the new
     * ones, so callers only see completion or an error.
     */
    @CheckReturnValue
    override fun refresh(): Completable = userSingle
        .doOnSuccess { Log.d(TAG, "Refreshing chat for user ${it.serverId}...") }
        .flatMap { web.getAllConversationMessages(it.entityId, it.serverId).subscribeOn(Schedulers.io()) }
        .doOnSuccess { updateLocal(it) }
        .ignoreElement()

    /**
     * Any change to the entity class triggers a fresh count of unread messages that are not from
     * the user; each call builds its own shared stream.
     */
    override fun unreadCount(): Observable<Long> {
        return box.store
            .observable(box.entityClass)
            .map {
                box.query()
                    .equal(ChatMessage_.isFromUser, false)
                    .equal(ChatMessage_.isRead, false)
                    .build()
                    .count()
            }
            .distinctUntilChanged()
            .replayingShare()
    }

    override fun sendMessage(message: String, latLng: Coord): Completable {
        // Saving before the request makes the message appear in chatObservable immediately; if no
        // registered user arrives in time, it stays stored without a server id.
        val saveToDb = Single.fromCallable {
            val msg = ChatMessage(
                isFromUser = true,
                message = message
            )
            box.put(msg)
            msg
        }
            .subscribeOn(Schedulers.io())

        return saveToDb.zipWith(userSingle)
            .flatMap { (msg, user) ->
                web.sendNewMessage(user.entityId, user.serverId, message, latLng.lat, latLng.lng)
                    .doOnSuccess { updateLocal(msg, it) }
            }
            .ignoreElement()
    }

    /**
     * Only the local box is emptied; nothing is sent to the server.
     */
    override fun clear(): Completable = Completable.fromAction {
        box.removeAll()
    }

    /**
     * Marks unread server messages as read locally and reports the creation time of the newest
     * one, which is last because of the ascending order. With none, the callable returns null, the
     * Maybe completes empty, and the server is not called.
     */
    override fun markAllAsRead(): Completable =
        Maybe.fromCallable<OffsetDateTime> {
            val results = box.query()
                .equal(ChatMessage_.isRead, false)
                .equal(ChatMessage_.isFromUser, false)
                .order(ChatMessage_.createdOn)
                .build()
                .find()
            val updated = results.map { it.copy(isRead = true) }
            box.put(updated)
            results.lastOrNull()?.createdOn
        }.subscribeOn(Schedulers.io())
            .zipWith(userSingle.toMaybe())
            .flatMapCompletable { (lastMsgTime, user) ->
                return@flatMapCompletable web.setConversationAsRead(user.entityId, user.serverId, lastMsgTime)
            }

    override fun addLocalMessageAsServer(message: String): Completable =
        Completable.fromCallable {
            box.put(ChatMessage(isFromUser = false, message = message, isLocalOnly = true))
        }

    override fun addLocalMessageAsUser(message: String): Completable =
        Completable.fromCallable {
            box.put(ChatMessage(isFromUser = true, message = message, isLocalOnly = true))
        }

    /**
     * Each user emission switches away from earlier polling; a registered user gets a loading
     * status first, then a server status every 60 seconds.
     */
    override val chatStatusObservable: Observable<ChatStatus> = userRepository.userObservable
        .debugLog(TAG, "chatStatusObservable")
        .switchMap { user ->
            if (user.status.isRegistered) {
                Observable.interval(0, 60, TimeUnit.SECONDS)
                    .flatMapSingle { web.getStatus(user.entityId).retryWithInternetSecs(TAG, "Get Chat Status") }
                    .startWith(ChatStatus(false, false, t("Label_wdaa_loading")))
            } else {
                Observable.just(ChatStatus(false, false, "Not Registered"))
            }
        }
        .distinctUntilChanged()
        .replayingShare()
        .debugLog(TAG, "chatStatusObservable2")

    /**
     * This query has no ordering clause, unlike chatObservable.
     */
    override val pagingDataSource: DataSource.Factory<Int, ChatMessage> =
        ObjectBoxDataSource.Factory(box.query().build())

    /**
     * Used with matches, so the pattern must cover the entire message.
     */
    private val userHasRegisteredRegex = Regex("The user .* has registered")

    /**
     * Only the last matching notice is rewritten, by changing the DTO in place before storing.
     * Deduplication works by server id: with stored ids 10 and 11 and a server list of 10, 11 and
     * 12, only 12 is inserted, and stored messages are never updated, read state included.
     */
    private fun updateLocal(dtos: List<ChatMessageDTO>) {
        // The latest "user has registered" notice from the server is shown as a help message instead
        dtos.filter { !it.isIsFromEndUser && userHasRegisteredRegex.matches(it.message) }
            .lastOrNull()
            ?.message = t("Label_wdaa_concierge_msg_help")

        val localServerIds = box.query().build().property(ChatMessage_.serverId).findLongs()!!
        val newMessages = dtos.filter {
            !localServerIds.contains(it.id)
        }

        box.put(
            newMessages
                .map {
                    ChatMessage(
                        serverId = it.id,
                        message = it.message,
                        isFromUser = it.isIsFromEndUser,
                        createdOn = it.createdOn,
                        isRead = it.isRead
                    )
                }
        )
    }

    /**
     * copy keeps every other field of the message saved in sendMessage and adds the server id and
     * time.
     */
    private fun updateLocal(existing: ChatMessage, dto: ChatMessageFullDTO) {
        box.put(existing.copy(serverId = dto.id, createdOn = dto.createdOn))
    }

    /**
     * Takes the first registered user emitted and fails after the timeout if none appears; each
     * subscriber subscribes to userObservable afresh.
     */
    private val userSingle: Single<User> = userRepository.userObservable
        .filter { it.status.isRegistered }
        .firstOrError()
        .timeout(CFDuration(10, 13), TAG, "userSingle")
        .doOnError { Log.w(TAG, "There's no valid user!", it) }

    private val userSingleOrError: Maybe<User> = userRepository.userObservable
        .firstOrError()
        .filter { it.status.isRegistered }

    companion object {
        private val TAG = ChatRepositoryImpl::class.java.simpleName
    }
}
