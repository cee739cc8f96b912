/*
 * Stores the single guest user in an ObjectBox box under id 1 and exposes it as a shared stream.
 * userObservable queries id 1, turns an absent or ambiguous result into User.NONE, drops repeats
 * and replays the latest user to each new subscriber. register and clearUser write into the same
 * box, so their effects reach subscribers through that query.
 */
package com.zalletra.guestassistant.user

import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.jakewharton.rx.replayingShare
import io.objectbox.Box
import io.objectbox.query.Query
import io.objectbox.rx.observable
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import org.koin.standalone.KoinComponent
import java.util.UUID

class UserLocalRepository(private val userBox: Box<User>) : UserRepositoryInterface, KoinComponent {

    @Deprecated("This is not reliable, and probably only works correctly on GP")
    override val hasUser: Boolean
        get() {
            // A missing record and a record equal to User.NONE both count as no user.
            return userBox[1]?.takeIf { it != User.NONE } != null
        }

    /**
     * A missing record or a null serverId is treated as 0, so only a positive server id counts as
     * registered.
     */
    override val hasRegisteredUser: Boolean
        get() = (userBox[1]?.serverId ?: 0L) > 0

    /**
     * Built once per repository, so the record count below is logged at construction, not on each
     * subscription.
     */
    override val userObservable: Observable<User> = run {
        userBox.count().also {
            when {
                it == 0L -> Log.i(TAG, "INIT: Empty!")
                it == 1L -> Log.i(TAG, "INIT: User: ${userBox.all.first()}")
                else -> Log.w(TAG, "INIT: MORE THAN 1 USER! ${userBox.all}")
            }
        }
        val q: Query<User> = userBox.query().equal(User_.id, 1).build()
        // singleOrNull yields null for zero rows and for several rows, and both become User.NONE.
        // Each distinct user is then copied once, so a subscriber that mutates it does not change
        // the value kept for the duplicate check. replayingShare lets all subscribers share one
        // query subscription.
        q.observable().mapNotNull { users -> users.singleOrNull() ?: User.NONE }
            .doOnError { Log.w(TAG, "userObservable", it) }
            .distinctUntilChanged()
            .map { it.copy() }
            // Debug logging of every event, disposal and subscription
            .let { observable ->
                val msg = "User Observable ###### [ 2 ]"
                if (!canLog) observable
                else observable
                    .doOnEach {
                        when {
                            it.isOnNext -> Log.d(TAG, "$msg [Next: ${it.value}]")
                            it.isOnError -> Log.d(TAG, "$msg [Error: ${it.error}]")
                            it.isOnComplete -> Log.v(TAG, "$msg [Completed]")
                            else -> throw NotImplementedError()
                        }
                    }
                    .doOnDispose { Log.v(TAG, "$msg [Disposed]") }
                    .doOnSubscribe {
                        Log.v(TAG, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
                    }
            }
            .replayingShare()
    }

    @CheckReturnValue
    override fun register(user: User): Completable {
        val oneQ: Query<User> = userBox.query().equal(User_.id, 1).build()
        // Completes on the query's second result: the first is skipped, and the put made in
        // doOnSubscribe triggers the one that is taken. Completion therefore means the store has
        // reported the change.
        return oneQ.observable().mapNotNull { users -> users.singleOrNull() ?: User.NONE }
            .skip(1)
            .doOnSubscribe {
                Log.i(TAG, "PUTTING USER $user")
                userBox.put(user)
            }
            .take(1).ignoreElements()
    }

    override fun clearUser(): Completable {
        // The write happens when the Completable is subscribed, not when this method is called.
        return Completable.fromAction {
            // GP builds store User.NONE; other builds store a fresh user that has only a random
            // code.
            if (AppObservables.build.isGP) {
                userBox.put(User.NONE)
            } else {
                userBox.put(User(code = UUID.randomUUID().toString()))
            }
        }
    }

    companion object {
        private val TAG = UserLocalRepository::class.java.simpleName
    }
}
