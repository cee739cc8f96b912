/*
 * Contract shared by the local store and the syncing repository: user flags, a user stream, and
 * Completables that register or clear the stored user.
 */
package com.zalletra.guestassistant.user

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

interface UserRepositoryInterface {

    val hasUser: Boolean
    val hasRegisteredUser: Boolean

    val userObservable: Observable<User>

    @CheckReturnValue
    fun register(user: User): Completable

    @CheckReturnValue
    fun clearUser(): Completable

}
