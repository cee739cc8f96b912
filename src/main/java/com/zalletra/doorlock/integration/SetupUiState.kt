/*
 * Defines the fixed set of door lock setup screen states, each with a title and status text built
 * from translated strings via t. The four singletons are fixed states. Error carries an error text
 * that, only in demo mode, is appended to the generic message as small grey HTML.
 */
package com.zalletra.doorlock.integration

import androidx.core.text.HtmlCompat
import com.zalletra.app.AppObservables
import com.zalletra.app.t

/**
 * Both values default to null, though every state here supplies both.
 */
sealed class SetupUiState(val title: String? = null, val status: CharSequence? = null) {

    object CheckedInIntro : SetupUiState(
        title = t("get_room_key"),
        status = "${t("open_room_door")}.\n\n${t("tap_enable")}!"
    ) {
        /**
         * Prints e.g. SetupUiState.CheckedInIntro rather than the default class name and hash; the
         * texts are resolved once, when the object is first accessed.
         */
        override fun toString() = SetupUiState::class.java.simpleName + "." + javaClass.simpleName
    }

    object NoCheckInIntro : SetupUiState(
        title = t("get_room_key"),
        status = "${t("open_room_door")}.\n\n${t("confirm_reservation_number")}."
    ) {
        override fun toString() = SetupUiState::class.java.simpleName + "." + javaClass.simpleName
    }

    object SettingUp : SetupUiState(
        title = t("get_room_key"),
        status = "${t("setting_up_device")}..."
    ) {
        override fun toString() = SetupUiState::class.java.simpleName + "." + javaClass.simpleName
    }

    object Success : SetupUiState(
        title = t("get_room_key"),
        status = "${t("setup_complete")}!\n\n${t("open_your_door")}."
    ) {
        override fun toString() = SetupUiState::class.java.simpleName + "." + javaClass.simpleName
    }

    /**
     * Status is built per instance. Outside demo mode, or for a blank error, it is the plain
     * generic message. Otherwise newlines become <br/> and the raw error is appended, e.g. error
     * "timeout" ends in <small><font color='grey'>timeout</font></small>. As a data class, two
     * Errors with the same text are equal.
     */
    data class Error(val error: String) : SetupUiState(
        title = t("get_room_key"),
        // In demo mode the error details are shown below the generic message
        status = t("Label_wdaa_error_occurred_try_later").let { s ->
            if (!AppObservables.isDemo) s
            else error.trim().let { if (it.isEmpty()) s else HtmlCompat.fromHtml("${s.replace("\n", "<br/>")}<br/><br/><small><font color='grey'>${error}</font></small>", HtmlCompat.FROM_HTML_MODE_LEGACY) }
        }
    )
}
