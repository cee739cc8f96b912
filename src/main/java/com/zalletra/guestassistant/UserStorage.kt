/*
 * Saves and loads User entities in an ObjectBox box taken from Koin, turning reactive query
 * results into RxJava Completable and Single results. Both methods query by User_.id and map a
 * missing match to User.NONE; storeUser and loadUser are top-level shortcuts.
 */
package com.zalletra.guestassistant

import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.User_
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.kotlin.boxFor
import io.objectbox.rx.observable
import io.reactivex.Completable
import io.reactivex.Single
import org.koin.standalone.KoinComponent
import org.koin.standalone.get

object UserStorage : KoinComponent {
    private val TAG = UserStorage::class.java.simpleName
    /**
     * Resolved once, when the object is first used, from the BoxStore registered in Koin under the
     * name "BoxStore".
     */
    private val entityStoredUserBox: Box<User> = get<BoxStore>("BoxStore").boxFor()

    /**
     * Completes once the query for the user's entityId emits after the write; skip(1) drops the
     * result the query delivers on subscription, so completion waits for a later emission.
     */
    fun saveUser(user: User): Completable {
        return entityStoredUserBox
            .query().equal(User_.id, user.entityId).build().observable()
            .mapNotNull { it.singleOrNull() ?: User.NONE }.skip(1)
            .doOnSubscribe {
                Log.i(TAG, "PUTTING USER $user")
                // The write happens at subscription, so nothing is stored until the Completable is
                // subscribed.
                entityStoredUserBox.put(user.copy(user.entityId))
            }
            .take(1).ignoreElements()
    }

    /**
     * Emits the first query result, or User.NONE when no entity has that id.
     */
    fun retriveUser(entityId: Long): Single<User> {
        var observable = entityStoredUserBox
            .query().equal(User_.id, entityId).build().observable()
            .mapNotNull { it.singleOrNull() ?: User.NONE }
            .doOnError { e -> Log.w(TAG, "userObservable", e) }.take(1)
        val msg = "User Observable ###### [ 2 ]"
        // Debug logging of every event, disposal and subscription
        if (canLog) {
            observable = observable.doOnEach { notification ->
                when {
                    notification.isOnNext -> Log.d(TAG, "$msg [Next: ${notification.value}]")
                    notification.isOnError -> Log.d(TAG, "$msg [Error: ${notification.error}]")
                    notification.isOnComplete -> Log.v(TAG, "$msg [Completed]")
                    else -> throw NotImplementedError()
                }
            }
            if (canLog) {
                observable = observable.doOnDispose { Log.v(TAG, "$msg [Disposed]") }
            }
            if (canLog) {
                observable = observable.doOnSubscribe {
                    Log.v(TAG, "$msg [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
                }
            }
        }
        // single supplies User.NONE if the stream completes without an item.
        return observable.single(User.NONE)
    }
}

fun storeUser(user: User) = UserStorage.saveUser(user)
fun loadUser(entityId: Long) = UserStorage.retriveUser(entityId)
