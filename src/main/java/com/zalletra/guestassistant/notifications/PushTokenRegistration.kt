package com.zalletra.guestassistant.notifications

import com.renleren.common.extensions.subscribeErrors
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables

private const val TAG = "PushTokenRegistration"

/** What the server keeps a device's push token under. */
private data class PushTarget(val token: String, val userId: Long, val appId: Long, val entityId: Long)

/**
 * Registers the device's push token with the server once the app is loaded, and again whenever the
 * token, the guest, the app or the entity changes.
 */
fun registerPushTokens(repository: PushTokenRepository): Disposable =
    Observables.combineLatest(AppObservables.fcmTokenSubject, AppObservables.user, EntityConfig.status.ofType(EntityConfig.Status.Loaded::class.java)) { token, user, status ->
        PushTarget(token, user.serverId, status.appId, status.entityId.toLong())
    }
        .distinctUntilChanged()
        .switchMapCompletable { repository.register(it.token, it.userId, it.appId, it.entityId).onErrorComplete() }
        .subscribeErrors(TAG, "Register push token")
