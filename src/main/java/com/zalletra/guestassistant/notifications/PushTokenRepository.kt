package com.zalletra.guestassistant.notifications

import com.renleren.common.utils.Log
import io.objectbox.Box
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Keeps the server's registration of this device's push token in step with the token, user, app
 * and entity, remembering what was last registered in [box].
 */
class PushTokenRepository(private val box: Box<PushToken>, private val api: NotificationsApiV2) {

    /** What was last registered, if anything. */
    val stored: PushToken? get() = box.get(ID)

    /**
     * Registers the token, or updates its registration when something changed since the last one;
     * nothing is sent when all is the same.
     */
    fun register(token: String, userId: Long, appId: Long, entityId: Long): Completable = Single.fromCallable { PushTokenOrNone(stored) }
        .flatMapCompletable { (current) ->
            val wanted = PushToken(ID, token, appId, entityId, userId, current?.serverId)
            val serverId = current?.serverId
            when {
                current == wanted -> Completable.complete()
                serverId == null -> api.register(token, userId, appId, entityId).doOnSuccess { box.put(wanted.copy(serverId = it)) }.ignoreElement()
                else -> api.update(serverId, token, userId, appId, entityId).doOnSuccess { box.put(wanted.copy(serverId = it)) }.ignoreElement()
            }
        }
        .doOnError { Log.w(TAG, "Registering push token failed", it) }
        .subscribeOn(Schedulers.io())

    /**
     * Removes the registration from the server and forgets it; nothing is sent when there is none.
     */
    fun unregister(): Completable = Single.fromCallable { PushTokenOrNone(stored) }
        .flatMapCompletable { (current) ->
            val serverId = current?.serverId
            if (current == null || serverId == null) Completable.fromAction { box.remove(ID) }
            else api.unregister(serverId, current.appId).andThen(Completable.fromAction { box.remove(ID) })
        }
        .subscribeOn(Schedulers.io())

    /** Single can't carry null. */
    private data class PushTokenOrNone(val token: PushToken?)

    companion object {
        private val TAG = PushTokenRepository::class.java.simpleName
        private const val ID = 1L
    }
}
