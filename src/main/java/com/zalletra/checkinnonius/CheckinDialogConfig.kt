/*
 * Carries the settings for a check-in dialog as a Parcelable, so the whole configuration can be
 * passed through Intent extras or a Bundle.
 */
package com.zalletra.checkinnonius

import android.content.Intent
import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.zalletra.checkinpestana.pestana.Reservation
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes each constructor property, so every property type, Reservation included, must
 * be one it can write.
 */
@Parcelize
data class CheckinDialogConfig(
    val feature: String,
    val pendingIntent: Intent?,
    @DrawableRes val icon: Int? = null,
    val title: CharSequence? = null,
    val initialMessage: CharSequence? = null,
    val successMessage: CharSequence? = null,
    val successContinueButton: String? = null,
    val waitForRegistration: Boolean = false,
    val mandatoryAdditionalGuests: Boolean = false,
    val pestanaReservation: Reservation? = null,

    )
: Parcelable
