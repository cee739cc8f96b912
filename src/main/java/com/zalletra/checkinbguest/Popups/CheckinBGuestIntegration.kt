/*
 * Offers the online check-in popup as a shortcut item, based on two inputs: an enable flag set
 * through config and the user's pre-checkin validation state from the user repository. The flag
 * starts false, so no shortcut is offered until config(true) is called. combineLatest emits
 * nothing until the user stream has emitted at least once.
 */
package com.zalletra.checkinbguest.Popups

import android.content.Intent

import com.renleren.common.CFApp
import com.renleren.common.extensions.Optional
import com.zalletra.app.t
import com.zalletra.checkinbguest.R
import com.zalletra.common.ShortcutItem
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.rxkotlin.Observables

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object CheckinBGuestIntegration : KoinComponent {
    /**
     * Koin resolves this when the object initializes, because the next property reads it, so the
     * module must be loaded before this object is first used.
     */
    private val userRepo: UserRepositoryInterface by inject()

    private val isPreCheckinValidated: Observable<Boolean> =
        userRepo.userObservable.map(User::isPreCheckinValidated)

    private val isShortcutEnabledSubject = BehaviorSubject.createDefault(false)

    /**
     * Calling this again with the same value changes nothing downstream, because
     * distinctUntilChanged suppresses the repeated result.
     */
    fun config(enable: Boolean) = isShortcutEnabledSubject.onNext(enable)

    // The shortcut is shown only while enabled and the pre-checkin is not yet validated
    val shortcutObservable: Observable<Optional<ShortcutItem?>> = Observables
        .combineLatest(isShortcutEnabledSubject, isPreCheckinValidated) { isEnabled, preCheckedIn ->
            isEnabled && !preCheckedIn
        }
        .distinctUntilChanged()
        .map {
            // The nullable item is wrapped because RxJava 2 does not allow null emissions.
            Optional(
                if (it) {
                    ShortcutItem(intent = Intent(CFApp.storedContext, CheckinBGuestPopup::class.java), name = t("checkin_online_shortcut"), iconRes = R.drawable.icon_online_check_in)
                } else {
                    // A wrapped null tells subscribers to hide the shortcut.
                    null
                }
            )
        }

}
