/*
 * Exposes the membership view state as a subject that replays its latest value, starting from
 * Input.
 */
package com.zalletra.membership

import io.reactivex.subjects.BehaviorSubject

class AuthenticationFragmentViewModel {

    val uiState = BehaviorSubject.createDefault<MembershipFragmentViewState>(MembershipFragmentViewState.Input())

}
