/*
 * Server calls that register a user or update its profile, each returning a User.
 */
package com.zalletra.guestassistant.user

import io.reactivex.Single

interface UserRemoteRepository {

    fun updateProfile(user: User): Single<User>

    fun register(user: User): Single<User>

}
