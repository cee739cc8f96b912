package com.zalletra.membership

import com.renleren.common.extensions.Optional
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.common.ShortcutItem
import com.zalletra.home.v2.NewHomeMenuSection
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

interface MembershipRepositoryInterface {

    /**
     * An [Observable] which returns the current authentication status of the user.
     */
    val isAuthenticated: Observable<Boolean>

    /**
     * Optional marks an absent status bar, since RxJava 2 observables cannot emit null.
     */
    val membershipStatusBarObservable: Observable<Optional<NewHomeMenuSection.MembershipStatusBar>>

    /**
     * A BehaviorSubject, so new subscribers immediately receive the latest settings.
     */
    val settings: BehaviorSubject<MembershipSettings>

    /**
     * Also wrapped in Optional, so an absent shortcut is signalled without emitting null.
     */
    val shortcutObservable: Observable<Optional<ShortcutItem>>

    /**
     * Makes a membership authentication request.
     *
     * @param email email
     * @param password password
     */
    fun login(email: String, password: String): Single<MembershipAuthenticationResponse>

    /**
     * Updates the membership status bar from an authentication response.
     *
     * @param authResponse the authentication response
     */
    fun updateMembershipStatusBar(authResponse: MembershipAuthenticationResponse)

    fun clearAuthentication(
        isFromFlutter: Boolean
    ): Completable

    fun refreshConfig(
        entityId: Int,
        entitySettings: EntitySettingsStatus.EntitySettings
    ): Completable
}
