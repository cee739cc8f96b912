/*
 * Reports each step of the check-in user-validation flow to the shared Analytics service under one
 * event category. All events go through event, and feature-specific events pass the feature name
 * as their label.
 */
package com.zalletra.checkinnonius

import android.app.Activity
import com.zalletra.common.Analytics
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

internal object CheckinNoniusAnalytics : KoinComponent {
    /**
     * Koin injects this on first access, so Koin must be started before any method here runs.
     */
    val analytics: Analytics by inject()

    internal const val CAT = "USER_VALIDATION"

    internal fun event(action: String, label: String? = null) =
            analytics.event(CAT, action, label)

    internal fun formScreen(activity: Activity) {
        // Produces the screen name USER_VALIDATION_FORM.
        analytics.screen(activity, "${CAT}_FORM")
    }

    internal fun open() {
        event("OPEN")
    }
    internal fun openForFeature(feature: String) {
        event("OPEN_FOR_FEATURE", feature)
    }

    internal fun submitForm() {
        event("SUBMIT_FORM")
    }

    internal fun cancelForm() {
        event("CANCEL_FORM")
    }

    internal fun userValidated() {
        event("USER_VALIDATED")
    }

    internal fun validationFailed() {
        event("VALIDATION_FAILED")
    }

    internal fun continueToFeature(feature: String) {
        event("CONTINUE_TO_FEATURE", feature)
    }

    internal fun cancelFeature(feature: String) {
        event("CANCEL_FEATURE", feature)
    }

    internal fun retry() {
        event("RETRY")
    }

}
