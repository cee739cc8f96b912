/*
 * Models the membership sign-in screen's states as a sealed class. Each state's localized status
 * text is computed once, at construction. Input and error states keep the entered data.
 */
package com.zalletra.membership

import com.zalletra.app.t

sealed class MembershipFragmentViewState(val status: CharSequence? = null) {
    data class Input(val existingData: AuthenticationFieldsData? = null) : MembershipFragmentViewState(t("following_info").toString())
    object Authenticating : MembershipFragmentViewState(t("Label_wdaa_loading").toString()) {
        override fun toString() = this::class.java.simpleName
    }
    object Completed : MembershipFragmentViewState(t("Label_wdaa_completed").toString()) {
        override fun toString() = this::class.java.simpleName
    }
    /**
     * The status is built in the constructor, so later changes to errorMessage don't change it. A
     * null message leaves only the failure label and a trailing space.
     */
    data class Error(val existingData: AuthenticationFieldsData? = null, var errorMessage: String?) : MembershipFragmentViewState(t("ppg_sign_in_failed") + " " + (if (errorMessage != null) "\n\n" + errorMessage else ""))

}
