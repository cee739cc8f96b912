/*
 * Models each screen state of a check-in flow as a sealed hierarchy. Every state passes its
 * user-facing status text to the base constructor, built from translated labels via t() and from
 * its own fields. Most states carry a title or the data needed to render a form, list, summary or
 * result. Success and Error build longer status text from check-in data or from the thrown error.
 */
package com.zalletra.checkinnonius

import android.content.Intent
import androidx.core.text.HtmlCompat
import com.renleren.common.extensions.FormatterCache
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.checkinpestana.PesCheckinFieldsData
import com.zalletra.checkinpestana.PestanaLoginCredentials
import com.zalletra.checkinpestana.pestana.Guest
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.common.toSimpleAlertStr
import java.util.Locale
import org.threeten.bp.ZoneId

sealed class CheckinNoniusViewState(val status: CharSequence? = null) {
    /**
     * Null unless a subclass overrides it, as Input, Validating, Submitting, Success and Error do.
     */
    open val title: CharSequence? = null

    /**
     * As an object it has no generated data-class toString, so this reports only the simple class
     * name.
     */
    object Init : CheckinNoniusViewState("${t("Label_wdaa_loading")}…") {
        override fun toString(): String = this::class.java.simpleName
    }

    /**
     * - pestanaLoginData: When the activity was started with data to login into pestana,
     * then it comes here to control what to show.
     */
    data class Input(
        override val title: CharSequence?,
        val existingData: CheckinFieldsData? = null,
        val additionalMessage: CharSequence? = null,
        val pestanaLoginData: PestanaLoginCredentials? = null
    ) : CheckinNoniusViewState("${additionalMessage ?: ""}\n\n${t("following_info")}".trim())

    class Validating(override val title: CharSequence?) :
        CheckinNoniusViewState("${t("validating_checkin")}…") {
        override fun toString(): String = this::class.java.simpleName
    }

    class Submitting(override val title: CharSequence?) :
        CheckinNoniusViewState("${t("submitting_checkin")}…") {
        override fun toString(): String = this::class.java.simpleName
    }

    data class PestanaReservationList(val pestanaReservations: List<Reservation>) :
        CheckinNoniusViewState(t("ppg_choose_reservation"))

    data class StaysList(
        val noniusReservations: CheckinNoniusRepository.CustomStayObject
    ) :
        CheckinNoniusViewState(t("ppg_choose_reservation"))

    /**
     * Both null and false give the no-reservation text, and only true gives the following-info
     * text. This is a plain class, so two instances with equal data are not equal.
     */
    class PestanaNewReservation(
        val existingData: CheckinFieldsData? = null,
        authWithReservation: Boolean? = false
    ) : CheckinNoniusViewState(
        if (authWithReservation != true) t("ppg_no_reservation")
        else t("following_info")
    )

    data class PestanaPreCheckinForm(
        val reservationEditData: PesCheckinFieldsData
    ) : CheckinNoniusViewState(t("checkin_label"))

    data class PestanaPreCheckinSummary(
        val reservationEditData: PesCheckinFieldsData
    ) : CheckinNoniusViewState(t("checkin_label"))

    data class PestanaPreCheckInGuest(
        val guest: Guest, val guestIndex: Int,
        val reservationEditData: PesCheckinFieldsData
    ) : CheckinNoniusViewState(
        t("checkin_label")
    )

    /**
     * With checkinData, the status shows the room ("-" when null), then the checkout date in the
     * device zone as a medium date, then the message, all trimmed. Without it, the status is a
     * newline followed by the message, untrimmed. checkinData is private, so it reaches callers
     * only through this text.
     */
    data class Success(
        override val title: String,
        private val checkinData: CheckinData?,
        val additionalMessage: CharSequence? = null,
        val button: String? = null,
        val pendingIntent: Intent? = null
    ) : CheckinNoniusViewState(
        if (checkinData != null) {
            ((t("room_label") + ": ") +
                    "${checkinData.room ?: "-"}\n" +
                    (t("checkout_label") + ": ") +
                    "${checkinData.checkoutDate.atZoneSameInstant(ZoneId.systemDefault()).format(FormatterCache[Locale.getDefault(), FormatterCache.Style.MediumDate])}\n\n${additionalMessage ?: ""}").trim()
        } else "\n${additionalMessage ?: ""}"
    )

    data class PpgCheckInSuccess(
        val checkInData: CheckinData
    ) : CheckinNoniusViewState(t("success_checkin_submission"))

    data class Error(
        val error: Throwable,
        val checkinData: PesCheckinFieldsData? = null
    ) : CheckinNoniusViewState(
        {
            // The failure and contact-reception lines are the part of the status that is always
            // shown.
            val base = "${t("failed_checkin")}\n\n${t("contact_reception")}"

            // Authentication failures show no technical detail.
            val errorString = if (error is AuthenticationError) {
                null
            } else {
                // Debug and demo builds add the error's toString in brackets after the simple
                // alert text.
                if (AppObservables.build.isDebug || AppObservables.isDemo) toSimpleAlertStr(
                    error
                ) + "\n\n[" + error.toString() + "]"
                else toSimpleAlertStr(error)
            }
            // In demo mode the technical error details are appended in small grey text
            if (AppObservables.isDemo && errorString != null && errorString.trim().isNotEmpty()) {
                // HTML collapses plain newlines, so they become <br/> before parsing. The result
                // is a Spanned, which is why status is a CharSequence.
                HtmlCompat.fromHtml(
                    base.replace(
                        "\n",
                        "<br/>"
                    ) + "<br/><br/><small><font color='grey'>$errorString</font></small>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY,
                    null,
                    null
                )
            } else {
                // Outside demo mode, or when the detail is blank, only the plain base text is
                // used.
                base
            }
        }.invoke()
    ) {
        // The title is always the error label, whatever the error.
        override val title = t("error_label")
    }
}
