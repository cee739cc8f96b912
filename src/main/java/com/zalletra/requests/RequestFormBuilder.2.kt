package com.zalletra.requests

import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.mapNotNull
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.IUser
import com.zalletra.app.t
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType.CHECKBOX
import com.zalletra.forms.FormFieldType.EMAIL
import com.zalletra.forms.FormFieldType.END_DATE
import com.zalletra.forms.FormFieldType.LONG_TEXT
import com.zalletra.forms.FormFieldType.NUMBER
import com.zalletra.forms.FormFieldType.PHONE
import com.zalletra.forms.FormFieldType.QUANTITY
import com.zalletra.forms.FormFieldType.RESERVATION
import com.zalletra.forms.FormFieldType.SELECT
import com.zalletra.forms.FormFieldType.START_DATE
import com.zalletra.forms.FormFieldType.TEXT
import com.zalletra.forms.FormFieldType.TIME
import io.reactivex.Single
import org.koin.standalone.KoinComponent
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * Each helper builds a new FormField per call, so forms never share field instances.
 */
class RequestFormBuilder(private val initialUserData: IUser): KoinComponent {

    private fun cityResidence() = FormField(TEXT, "Label_wdaa_city_residence", iconRes = R.drawable.ic_field_address)
    private fun language() = FormField(TEXT, "Label_wdaa_language", false, iconRes = R.drawable.ic_field_country)
    private fun countryResidence() = FormField(TEXT, "Label_wdaa_country_residence", iconRes = R.drawable.ic_field_country)
    private fun phoneIntPrefix() = FormField(TEXT, "Label_wdaa_phone_intl_prefix", iconRes = R.drawable.ic_field_country)

    private fun dietaryConcerns(label: String = "Label_wdaa_dietary_concerns") = FormField(LONG_TEXT, label, false, iconRes = R.drawable.ic_field_allergies)
    private fun specialRequests() = FormField(LONG_TEXT, "Label_wdaa_special_requests", false, iconRes = R.drawable.ic_field_general)
    private fun address() = FormField(TEXT, "Label_wdaa_address", iconRes = R.drawable.ic_field_address)
    private fun passports() = FormField(TEXT, "Label_wdaa_passports", iconRes = R.drawable.ic_field_passport)
    private fun suiteNames() = FormField(TEXT, "Label_wdaa_suite", iconRes = R.drawable.ic_field_key)
    private fun agentField() = FormField(TEXT, "Label_wdaa_agent", iconRes = R.drawable.ic_field_general)

    private fun arrivalDate() = FormField(START_DATE, "Label_wdaa_arrival_date", iconRes = R.drawable.ic_field_date)
    private fun departureDate() = FormField(END_DATE, "Label_wdaa_departure_date", iconRes = R.drawable.ic_field_date)
    private fun departureTime() = FormField(TIME, "Label_wdaa_departure_time", iconRes = R.drawable.ic_field_time)

    private fun transferDetails() = FormField(LONG_TEXT, "Label_wdaa_transfer_details", iconRes = R.drawable.ic_field_description)

    private fun company() = FormField(TEXT, "Label_wdaa_company_name", iconRes = R.drawable.ic_field_building)
    private fun city() = FormField(TEXT, "Label_wdaa_city", iconRes = R.drawable.ic_field_location)
    private fun country(label: String = "Label_wdaa_country") = FormField(TEXT, label, iconRes = R.drawable.ic_field_country)
    private fun lunchDinnerTime() = FormField(TIME, "Label_wdaa_lunch_dinner_time", iconRes = R.drawable.ic_field_time)

    private fun drinks(label: String = "Label_wdaa_form_drinks", required: Boolean = false)
            = FormField(LONG_TEXT, label, required, iconRes = R.drawable.ic_field_drink)

    private fun food(label: String = "Label_wdaa_form_food", required: Boolean = false)
            = FormField(LONG_TEXT, label, required, iconRes = R.drawable.ic_field_food)

    private fun eggs(label: String = "Label_wdaa_form_eggs", required: Boolean = false)
            = FormField(LONG_TEXT, label, required, iconRes = R.drawable.ic_field_eggs)

    private fun allergies(required: Boolean = false)
            = FormField(LONG_TEXT, "Label_wdaa_form_allergies", required, iconRes = R.drawable.ic_field_allergies)

    private fun allergiesObservations(required: Boolean = false)
            = FormField(LONG_TEXT, "Label_wdaa_form_allergies_other_observations", required, iconRes = R.drawable.ic_field_description)

    /**
     * The counter starts at min, e.g. min = 1 gives initialValue "1". With the defaults it starts
     * at 0 and has no practical upper bound.
     */
    private fun plateQuantity(label: String = "Label_wdaa_quantity", required: Boolean = false, max: Int = Int.MAX_VALUE, min: Int = 0)
            = FormField(QUANTITY(min, max), label, required, null, iconRes = R.drawable.ic_field_food, initialValue = min.toString())

    private fun reservationId(label: String = "Label_wdaa_form_reservation_id", initialValue: String? = null)
            = FormField(RESERVATION, label, iconRes = R.drawable.ic_field_general, initialValue = initialValue)

    private fun issuingCountry() = FormField(TEXT, "Label_wdaa_form_issuing_country", iconRes = R.drawable.ic_field_country)
    private fun placeOfResidence() = FormField(TEXT, "Label_wdaa_form_place_of_residence", iconRes = R.drawable.ic_field_address)
    private fun documentNumber() = FormField(TEXT, "Label_wdaa_form_document_number", iconRes = R.drawable.ic_field_card)
    private fun documentType() = FormField(TEXT, "Label_wdaa_form_document_type", iconRes = R.drawable.ic_field_card)
    private fun checkInDate() = FormField(START_DATE, "Label_wdaa_form_checkin_date", iconRes = R.drawable.ic_field_date)
    private fun checkoutDate() = FormField(END_DATE, "Label_wdaa_form_checkout_date", iconRes = R.drawable.ic_field_date)

    private fun reviewField() = FormField(LONG_TEXT, "Label_wdaa_review", iconRes = R.drawable.ic_field_description)

    private fun promoCode() = FormField(TEXT, "Label_wdaa_promo_code", false, iconRes = R.drawable.ic_field_general)


    private fun luggageQty() = FormField(NUMBER, "Label_wdaa_luggage_qty", iconRes = R.drawable.ic_field_luggage)
    private fun transport() = FormField(TEXT, "Label_wdaa_transport_num", false, iconRes = R.drawable.ic_field_plane)
    private fun pickupAddress() = FormField(LONG_TEXT, "Label_wdaa_pickup_address", iconRes = R.drawable.ic_field_location)
    private fun dropoffAddress() = FormField(LONG_TEXT, "Label_wdaa_dropoff_address", iconRes = R.drawable.ic_field_location)


    private fun selectDate(options: List<Any>) = FormField(SELECT(options), "Label_wdaa_form_date", iconRes = R.drawable.ic_field_date)

    /**
     * Each option key is translated here, while the field label is passed on as a key like every
     * other field.
     */
    private fun multiCheckBox(label: String, labels: List<String>) = FormField(CHECKBOX(labels.map { t(it) }),
            label, iconRes = R.drawable.ic_field_general)


    /** Date select for an excursion: shows a loading entry until the excursion dates arrive. */
    private fun uniworldSelectDate(excursion: String?): FormField {

        // Blocks until the entity config is loaded; gives up with no value on timeout or error
        val configTag = EntityConfig.TAG
        val configTimeout = CFDuration(1, 13)
        // Blocks the calling thread until a loaded entity config arrives. On timeout or any error
        // the wrapped failure is swallowed by onErrorComplete, so blockingGet yields null and this
        // falls back to an empty string.
        val nonius = EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }
                .firstOrError()
                .timeout(configTimeout.value, configTimeout.asTimeUnit)
                .onErrorResumeNext { error: Throwable ->
                    Single.error<EntityConfig.Status.Loaded>(IllegalStateException("$configTag: blockingGet", error))
                }
                .toMaybe().onErrorComplete()
                .blockingGet()?.settings?.appConfig?.noniusTenant ?: ""

        // The API takes compact dates with no separators, year then month then day, in both the
        // from and to bounds.
        val dateFormat = DateTimeFormatter.ofPattern("yyyyMMdd")
        val from = org.threeten.bp.LocalDate.now().format(dateFormat)
        // The queried window runs from today to today plus this range; both ends come from
        // LocalDate.now(), so the window shifts with the device clock.
        val range = CFDuration(10, 5)
        val to = LocalDate.now().plus(range.value, range.temporalUnit).format(dateFormat)

        // Shown as the only option until the values Single emits.
        val placeholder = listOf(t("Label_wdaa_loading"))

        val values = uniworldApi.listExcursions(nonius, from, to)
                .map {
                    // An empty excursion list leaves only the placeholder entry. A null excursion
                    // keeps every excursion; otherwise names must match exactly. Only the first
                    // itinerary is checked, and it must list at least one shipsNonius entry.
                    it.filter { ex ->
                        (excursion == null || ex.name == excursion) &&
                                !ex.excursionItineraries.firstOrNull()?.shipsNonius.isNullOrEmpty()
                    }.map { ex ->
                        SelectValue(ex.name, ex.excursionItineraries.firstOrNull()?.departureDate) {
                            // The departure date must be ISO yyyy-MM-dd; any other format makes
                            // parse throw DateTimeParseException.
                            val date = org.threeten.bp.LocalDate.parse(it, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                            date.dateFullString()
                        }
                    }
                }

        return FormField(
                type = SELECT(placeholder, values),
                label = "Label_wdaa_form_date",
                iconRes = R.drawable.ic_field_date
        )
    }

    private val hasUserPhoneNumber get() = !initialUserData.phone.isNullOrBlank()

    /**
     * The phone field is dropped only for isGP builds whose user phone is null. A blank but
     * non-null phone still yields the field, prefilled with that blank value.
     */
    private fun phoneGP(required: Boolean = false) = if (!AppObservables.build.isGP() || initialUserData.phone != null) {
        FormField(PHONE, "Label_wdaa_form_phone_number", required, null, initialValue = initialUserData.phone, iconRes = com.zalletra.common.R.drawable.ic_field_phone)
    } else null

    private fun emailGP(): FormField? {
        // Blocks until the entity config is loaded; gives up with no value on timeout or error
        val configTag = EntityConfig.TAG
        val configTimeout = CFDuration(1, 13)
        // Same blocking config wait as the excursion date field. When the config is missing, times
        // out or fails, this is false, so the email field is still shown.
        val needsAssignment = EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }
                .firstOrError()
                .timeout(configTimeout.value, configTimeout.asTimeUnit)
                .onErrorResumeNext { error: Throwable ->
                    Single.error<EntityConfig.Status.Loaded>(IllegalStateException("$configTag: blockingGet", error))
                }
                .toMaybe().onErrorComplete()
                .blockingGet()?.settings?.additionalConfigs?.containsKey("room_is_assignment") ?: false

        // Only the presence of the "room_is_assignment" key matters, not its value; when present
        // the form gets no email field.
        return if (!needsAssignment) {
            FormField(EMAIL, "Label_wdaa_form_email", false, null, initialValue = initialUserData.email, iconRes = com.zalletra.common.R.drawable.ic_field_email)
        } else null
    }
}
