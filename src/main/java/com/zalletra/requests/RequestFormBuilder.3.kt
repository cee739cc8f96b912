package com.zalletra.requests

import android.util.Log
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.mapNotNull
import com.zalletra.QrScanVariables
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.IUser
import com.zalletra.app.t
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.requests.newRequests.UniworldApi
import io.reactivex.Single
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import com.zalletra.common.R as CommonR

/**
 * Builds request forms prefilled from the user data. The table number and other-clients values are
 * placed directly into their fields.
 */
class RequestFormBuilder(
    private val initialUserData: IUser,
    private val storageTableNumber: String?,
    private val storageOtherClients: String?
) : KoinComponent {

    /**
     * Koin resolves this lazily on first access. Only ordinal 50 reads it.
     */
    private val uniworldApi: UniworldApi by inject()

    /** Waits a short while for the loaded entity configuration; null when it isn't available in time. */
    private fun loadedEntityConfig(): EntityConfig.Status.Loaded? {
        // The wait is bounded by this duration. On timeout, the Single fails and the error is
        // logged and re-emitted below, so the caller gets null rather than an exception.
        val duration = CFDuration(1, 13)
        val tag = EntityConfig.TAG
        // blockingGet blocks the calling thread until a Loaded status arrives, the timeout fires
        // or the stream fails. Every caller of emailGP, and branch 50, pays this wait each time it
        // runs.
        return EntityConfig.status
            .mapNotNull { it as? EntityConfig.Status.Loaded }
            .firstOrError()
            .timeout(duration.value, duration.asTimeUnit)
            .onErrorResumeNext { error: Throwable ->
                Log.w(tag, "blockingGet", error)
                // The error is passed on after logging so that onErrorComplete can turn it into an
                // empty Maybe. blockingGet then returns null. This covers three cases: a timeout,
                // an error on the status stream, and the stream completing with no Loaded status
                // (firstOrError reports that as NoSuchElementException).
                Single.error<EntityConfig.Status.Loaded>(error)
            }
            .toMaybe()
            .onErrorComplete()
            .blockingGet()
    }

    /** Email field, left out when the entity assigns rooms. */
    private fun emailGP(): FormField? {
        val settings = loadedEntityConfig()?.settings
        // Only the presence of the key matters: any value under "room_is_assignment" hides the
        // email field. When the configuration is not loaded in time, settings is null and the
        // email field is kept.
        return if (settings != null && settings.additionalConfigs.containsKey("room_is_assignment")) null
        else FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", isMandatory = false, icon = CommonR.drawable.ic_field_email, value = initialUserData.email, hint = null)
    }

    /**
     * Builds the fields for one request type, chosen by the type's enum ordinal. Ordinals 0 to 60
     * have branches. Ordinal 11 throws IllegalStateException. Any ordinal above 60 throws
     * NoWhenBranchMatchedException. Reordering or inserting FormType entries silently changes
     * which form each type receives.
     */
    fun createForm(formType: RequestsFormFragment.FormType, submitLabel: String, uniworldExcursion: String?): Form {

        // Wrapped in lazy so that only a branch that reads .value runs emailGP and its blocking
        // config wait. It is evaluated at most once per createForm call. The phone field is
        // dropped only when the build is GP and the phone is null. A blank phone such as "" still
        // shows the field.
        val namePhoneEmailLazy = lazy {
            listOfNotNull(
                FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                if (AppObservables.build.isGP() && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = false, icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                emailGP()
            )
        }

        // Same as namePhoneEmailLazy, plus a mandatory room-number field prefilled from the user's
        // room.
        val namePhoneEmailRoomLazy = lazy {
            listOfNotNull(
                FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                if (AppObservables.build.isGP() && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = false, icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                emailGP(),
                FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null)
            )
        }

        // The table-number field is included only when QrScanVariables holds a "Table_Number"
        // subject; otherwise the list ends after email. Unlike the other two shared lists, phone
        // is mandatory here when it is shown.
        val namePhoneEmailTableNoLazy = lazy {
            listOfNotNull(
                FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                if (AppObservables.build.isGP() && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = true, icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                emailGP(),
                QrScanVariables.items["Table_Number"]?.let { subject ->
                    FormField(FormFieldType.TABLE_NUMBER("Table_Number", subject, t("Label_wdaa_form_scan_qrcode")), "Label_wdaa_table_number", isMandatory = true, icon = R.drawable.ic_table, value = storageTableNumber, hint = "")
                }
            )
        }

        // Branches are keyed by the position of the form type in its enum.
        val form = when (formType.ordinal) {

            // Phone is mandatory only when the user already has a non-blank phone. Email is
            // mandatory whenever it is non-null, even if blank. For example, phone "" with email
            // "" gives an optional phone and a mandatory email. Neither field is ever dropped
            // here, unlike in the shared lists.
            0 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                    FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = (!initialUserData.phone.isNullOrBlank()), icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", isMandatory = (initialUserData.email != null), icon = CommonR.drawable.ic_field_email, value = initialUserData.email, hint = null)
                ), submitLabel)

            // Same mandatory rules as ordinal 0, plus an optional room number.
            1 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                    FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = (!initialUserData.phone.isNullOrBlank()), icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", isMandatory = (initialUserData.email != null), icon = CommonR.drawable.ic_field_email, value = initialUserData.email, hint = null),
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", isMandatory = false, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null)
                ), submitLabel)

            // Number-of-persons quantity fields range from 0 to Int.MAX_VALUE and are prefilled
            // with "0".
            2 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.START_DATE, "Label_wdaa_form_start_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.END_DATE, "Label_wdaa_form_end_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            10 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_civil_id", isMandatory = true, icon = R.drawable.ic_field_card),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // The description is mandatory here, unlike most branches.
            12 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = true, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            13 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            14 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_airline", isMandatory = true, icon = R.drawable.ic_field_plane),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_luggage", isMandatory = true, icon = R.drawable.ic_field_luggage),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // The branches are not in numeric order. Each is a distinct constant, so source order
            // has no effect on matching.
            5 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            3 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            6 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            7 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_flight", isMandatory = false, icon = R.drawable.ic_field_plane),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            4 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // The same fields as ordinal 4, but without the room number.
            60 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            8 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time)
                ), submitLabel)

            9 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TEXT, "Label_wdaa_request_activity", isMandatory = true, icon = R.drawable.ic_field_outdoor),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            15 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.TIME, "Label_wdaa_request_delivery_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            16 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.TEXT, "Label_wdaa_request_type_car", isMandatory = true, icon = R.drawable.ic_field_car),
                    FormField(FormFieldType.START_DATE, "Label_wdaa_request_pick_up_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.END_DATE, "Label_wdaa_request_drop_off_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // Ordinals 17 and 18 build identical field lists. The apartment is a ROOM_NUMBER field
            // with its own label, added after the shared name, phone and email.
            17 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            18 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // List.plus with a single FormField appends that one element, so no inner listOf is
            // needed.
            19 ->
                Form(namePhoneEmailLazy.value +
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_request_message", isMandatory = false, icon = R.drawable.ic_field_description, value = null),
                    submitLabel)

            20 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_request_message", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // The phone rule from the shared lists is inlined here. Here email is mandatory, and
            // quantity is optional with a starting value of "0".
            21 ->
                Form(listOfNotNull(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_property_apartment", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_quantity", isMandatory = false, icon = CommonR.drawable.ic_field_quantity, value = 0.toString(), hint = null),
                    if (AppObservables.build.isGP() && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = false, icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", isMandatory = true, icon = CommonR.drawable.ic_field_email, value = initialUserData.email, hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = false, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = false, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // Fields given no isMandatory argument take the FormField default. Phone follows the
            // same GP rule as the shared lists.
            22 ->
                Form(listOfNotNull(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_address", icon = R.drawable.ic_field_address),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", isMandatory = true, icon = CommonR.drawable.ic_field_email, value = initialUserData.email, hint = null),
                    if (AppObservables.build.isGP() && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = false, icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_passports", icon = R.drawable.ic_field_passport),
                    FormField(FormFieldType.TEXT, "Label_wdaa_suite", icon = R.drawable.ic_field_key),
                    FormField(FormFieldType.TEXT, "Label_wdaa_agent", icon = R.drawable.ic_field_general),
                    FormField(FormFieldType.START_DATE, "Label_wdaa_arrival_date", icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.END_DATE, "Label_wdaa_departure_date", icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_departure_time", icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_transfer_details", icon = R.drawable.ic_field_description)
                ), submitLabel)

            // Both the apartment and the description are mandatory.
            23 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = true, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // First and last name start empty. The user's single name is not split between them.
            24 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_first_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = null, hint = null),
                    FormField(FormFieldType.NAME, "Label_wdaa_last_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = null, hint = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_salutation", icon = R.drawable.ic_field_general),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", isMandatory = true, icon = CommonR.drawable.ic_field_email, value = initialUserData.email, hint = null),
                    FormField(FormFieldType.URL, "Label_wdaa_blog", isMandatory = false, icon = R.drawable.ic_field_general),
                    FormField(FormFieldType.ANY_DATE, "Label_wdaa_birth_date", isMandatory = true, icon = CommonR.drawable.ic_field_birth, value = null, hint = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_city_residence", icon = R.drawable.ic_field_address),
                    FormField(FormFieldType.TEXT, "Label_wdaa_country_residence", icon = R.drawable.ic_field_country),
                    FormField(FormFieldType.TEXT, "Label_wdaa_phone_intl_prefix", icon = R.drawable.ic_field_country),
                    FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = true, icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_dietary_concerns", isMandatory = false, icon = R.drawable.ic_field_allergies),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_number_seats", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", isMandatory = false, icon = R.drawable.ic_field_general)
                ), submitLabel)

            // The confirmation field is prefilled with the same email as the main email field, so
            // the two start equal.
            25 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_first_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = null, hint = null),
                    FormField(FormFieldType.NAME, "Label_wdaa_last_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = null, hint = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_salutation", icon = R.drawable.ic_field_general),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", isMandatory = true, icon = CommonR.drawable.ic_field_email, value = initialUserData.email, hint = null),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_email_confirmation", icon = R.drawable.ic_field_email, value = initialUserData.email),
                    FormField(FormFieldType.TEXT, "Label_wdaa_company_name", icon = R.drawable.ic_field_building),
                    FormField(FormFieldType.TEXT, "Label_wdaa_city", icon = R.drawable.ic_field_location),
                    FormField(FormFieldType.TEXT, "Label_wdaa_country", icon = R.drawable.ic_field_country),
                    FormField(FormFieldType.TEXT, "Label_wdaa_phone_intl_prefix", icon = R.drawable.ic_field_country),
                    FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = true, icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_lunch_dinner_time", icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_number_seats", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", isMandatory = false, icon = R.drawable.ic_field_general)
                ), submitLabel)

            26 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_drinks", isMandatory = false, icon = R.drawable.ic_field_drink),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_food", isMandatory = false, icon = R.drawable.ic_field_food),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_eggs", isMandatory = false, icon = R.drawable.ic_field_eggs),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_allergies", isMandatory = false, icon = R.drawable.ic_field_allergies)
                ), submitLabel)

            27 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", isMandatory = false, icon = R.drawable.ic_field_general)
                ), submitLabel)

            // The name and surname start empty rather than taking the user's name. The reservation
            // field comes first.
            28 ->
                Form(listOf(
                    FormField(FormFieldType.RESERVATION, "Label_wdaa_form_reservation_id", icon = R.drawable.ic_field_general, value = null),
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = null, hint = null),
                    FormField(FormFieldType.NAME, "Label_wdaa_surname", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = null, hint = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_nationality", icon = R.drawable.ic_field_country),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_place_of_residence", icon = R.drawable.ic_field_address),
                    FormField(FormFieldType.ANY_DATE, "Label_wdaa_birth_date", isMandatory = true, icon = CommonR.drawable.ic_field_birth, value = null, hint = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_document_number", icon = R.drawable.ic_field_card),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_document_type", icon = R.drawable.ic_field_card),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_issuing_country", icon = R.drawable.ic_field_country),
                    FormField(FormFieldType.DATE, "Expiry_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.START_DATE, "Label_wdaa_form_checkin_date", icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.END_DATE, "Label_wdaa_form_checkout_date", icon = R.drawable.ic_field_date)
                ), submitLabel)

            // One field is appended to the shared list, as in ordinal 19. This review field takes
            // the FormField default for isMandatory.
            29 ->
                Form(namePhoneEmailLazy.value +
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_review", icon = R.drawable.ic_field_description),
                    submitLabel)

            30 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_promo_code", isMandatory = false, icon = R.drawable.ic_field_general),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            31 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.TEXT, "Label_wdaa_transport_num", isMandatory = false, icon = R.drawable.ic_field_plane),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_pickup_address", icon = R.drawable.ic_field_location),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_dropoff_address", icon = R.drawable.ic_field_location),
                    FormField(FormFieldType.TEXT, "Label_wdaa_promo_code", isMandatory = false, icon = R.drawable.ic_field_general),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_additional_obs", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            32 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            33 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            34 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", isMandatory = false, icon = R.drawable.ic_field_general)
                ), submitLabel)

            35 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", isMandatory = false, icon = R.drawable.ic_field_general)
                ), submitLabel)

            36 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour_730_830", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", isMandatory = false, icon = R.drawable.ic_field_general)
                ), submitLabel)

            // The room number is optional here, unlike the other room fields.
            37 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", isMandatory = false, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_allergies_other_observations", isMandatory = false, icon = R.drawable.ic_field_description)
                ), submitLabel)

            38 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // No email or room field. Phone follows the GP rule inline.
            39 ->
                Form(listOfNotNull(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                    if (AppObservables.build.isGP() && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = false, icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "label_observations", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            40 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.NUMBER, "Label_wdaa_luggage_qty", icon = R.drawable.ic_field_luggage),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // This quantity starts at 1 and has a minimum of 1, unlike the person counts, which
            // allow 0.
            41 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", isMandatory = true, icon = CommonR.drawable.ic_field_quantity, value = 1.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // Table number and other clients come from the values passed into the constructor.
            // Either may be null, which leaves that field empty.
            42 ->
                Form(namePhoneEmailTableNoLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", isMandatory = true, icon = CommonR.drawable.ic_field_quantity, value = 1.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "label_observations", isMandatory = false, icon = R.drawable.ic_field_description, value = null),
                    FormField(FormFieldType.OTHER_CLIENTS, "Label_wdaa_form_friends_name", isMandatory = false, icon = R.drawable.ic_field_description, value = storageOtherClients)
                ), submitLabel)

            43 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", isMandatory = true, icon = CommonR.drawable.ic_field_quantity, value = 1.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            44 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_pickup_address", icon = R.drawable.ic_field_location),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_dropoff_address", icon = R.drawable.ic_field_location),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "label_observations", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            45 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_your_special_ocasion", isMandatory = true, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            46 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            47 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", isMandatory = true, icon = R.drawable.ic_field_time),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // One optional observations field is appended to the shared list.
            48 ->
                Form(namePhoneEmailLazy.value +
                    FormField(FormFieldType.LONG_TEXT, "label_observations", isMandatory = false, icon = R.drawable.ic_field_description, value = null),
                    submitLabel)

            49 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", isMandatory = true, icon = CommonR.drawable.ic_field_email, value = initialUserData.email, hint = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_language", isMandatory = false, icon = R.drawable.ic_field_country)
                ), submitLabel)

            57 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.LONG_TEXT, "form_food_restrictions", isMandatory = false, icon = R.drawable.ic_field_allergies),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            50 ->
                Form(
                        listOf(
                                FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                                FormField(FormFieldType.RESERVATION, "booking_number", icon = R.drawable.ic_field_general, value = null),
                                run {
                                    // The excursion code is checked before the date window or the
                                    // request is built. A null code throws
                                    // IllegalArgumentException from inside the field list, so
                                    // createForm fails for ordinal 50 and no form is returned. No
                                    // other branch reads uniworldExcursion, so other ordinals
                                    // accept null.
                                    val excursionCode = requireNotNull(uniworldExcursion) { "Uniworld Excursion code is missing!" }
                                    // The tenant falls back to "" when the entity configuration
                                    // does not load within the wait. This is a second blocking
                                    // wait, separate from the one in emailGP.
                                    val tenant = loadedEntityConfig()?.settings?.appConfig?.noniusTenant ?: ""
                                    // The pattern gives a four-digit year, then the month, then
                                    // the day, with no separators. Both dates sent to
                                    // listExcursions use this pattern.
                                    val formatter = DateTimeFormatter.ofPattern("yyyyMMdd")
                                    val startDate = LocalDate.now().format(formatter)
                                    val duration = CFDuration(10, 5)
                                    // The end date is today plus the CFDuration, measured in that
                                    // duration's own temporal unit. Both ends use the same pattern
                                    // and the same local date, so the window always starts today.
                                    val endDate = LocalDate.now().plus(duration.value, duration.temporalUnit).format(formatter)
                                    val options = listOf(t("Label_wdaa_loading"))
                                    // A single translated loading label is passed as the option
                                    // list, alongside the Single that yields the real dates.
                                    FormField(
                                            FormFieldType.SELECT(options, uniworldApi.listExcursions(tenant, startDate, endDate)
                                                    .map { excursions -> excursions.find { it.code == excursionCode }!!.dates.map { LabelAndValue(it, it) } }),
                                            uniworldSelectDateCode, icon = R.drawable.ic_field_date)
                                },
                                FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), uniworldAdultCode, isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                                FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), uniworldChildCode, isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null)
                        ), submitLabel)

            51 ->
                Form(listOf(
                        FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                        FormField(FormFieldType.RESERVATION, "booking_number", icon = R.drawable.ic_field_general, value = null)
                ), submitLabel)

            // All plate quantities are optional and start at "0".
            53 ->
                Form(listOf(
                        FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                        FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "form_qty_fish_plate", isMandatory = false, icon = R.drawable.ic_field_food, value = 0.toString(), hint = null),
                        FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "form_qty_meat_plate", isMandatory = false, icon = R.drawable.ic_field_food, value = 0.toString(), hint = null),
                        FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "form_qty_vegetarian_plate", isMandatory = false, icon = R.drawable.ic_field_food, value = 0.toString(), hint = null),
                        FormField(FormFieldType.LONG_TEXT, "form_additional_info", isMandatory = false, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // Uses the same adult and child keys as ordinal 50, but with a plain date field
            // instead of fetched excursion dates, so no request or config wait happens.
            52 ->
                Form(listOf(
                        FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                        FormField(FormFieldType.DATE, "Label_wdaa_form_date", isMandatory = true, icon = R.drawable.ic_field_date),
                        FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), uniworldAdultCode, isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null),
                        FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), uniworldChildCode, isMandatory = true, icon = R.drawable.ic_field_pax, value = 0.toString(), hint = null)
                ), submitLabel)

            54 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                        FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", isMandatory = true, icon = CommonR.drawable.ic_field_quantity, value = 1.toString(), hint = null),
                        FormField(FormFieldType.LONG_TEXT, "form_what_warm_drink", isMandatory = true, icon = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_fruit", isMandatory = true, icon = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_juice", isMandatory = true, icon = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_yougurt", isMandatory = true, icon = R.drawable.ic_field_food)
                ), submitLabel)

            55 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                        FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", isMandatory = true, icon = CommonR.drawable.ic_field_quantity, value = 1.toString(), hint = null),
                        FormField(FormFieldType.LONG_TEXT, "form_what_warm_drink", isMandatory = true, icon = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_fruit_juice", isMandatory = true, icon = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_how_eggs", isMandatory = true, icon = R.drawable.ic_field_eggs),
                        FormField(FormFieldType.LONG_TEXT, "form_what_bread", isMandatory = true, icon = R.drawable.ic_field_food)
                ), submitLabel)

            56 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                        FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", isMandatory = true, icon = CommonR.drawable.ic_field_quantity, value = 1.toString(), hint = null),
                        FormField(FormFieldType.LONG_TEXT, "form_what_warm_drink", isMandatory = true, icon = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_fruit_juice", isMandatory = true, icon = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_bread", isMandatory = true, icon = R.drawable.ic_field_food)
                ), submitLabel)

            // The checkbox options are translated with t before the field is built, so the options
            // hold display text rather than keys.
            58 ->
                Form(listOfNotNull(
                        FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                        if (AppObservables.build.isGP() && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = false, icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                        FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                        FormField(FormFieldType.CHECKBOX(listOf("form_iron_board", "form_kettle", "form_hk_service", "form_laundry_pick_up").map { t(it) }), "form_housekeeping_label", icon = R.drawable.ic_field_general),
                        FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = true, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // As with ordinal 58, the checkbox labels are translated up front, and the description
            // is mandatory.
            59 ->
                Form(listOfNotNull(
                        FormField(FormFieldType.NAME, "Label_wdaa_form_name", isMandatory = true, icon = CommonR.drawable.ic_field_name, value = initialUserData.name, hint = null),
                        if (AppObservables.build.isGP() && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", isMandatory = false, icon = CommonR.drawable.ic_field_phone, value = initialUserData.phone, hint = null),
                        FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", isMandatory = true, icon = CommonR.drawable.ic_field_key, value = initialUserData.room, hint = null),
                        FormField(FormFieldType.CHECKBOX(listOf("form_fix_air_condition", "form_fix_lights", "form_tv_not_working", "form_bath_clogged").map { t(it) }), "form_maintenance_label", icon = R.drawable.ic_field_general),
                        FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", isMandatory = true, icon = R.drawable.ic_field_description, value = null)
                ), submitLabel)

            // error throws IllegalStateException. This type cannot be built as a field form.
            11 -> error("This request type requires a URL.")

            else -> throw NoWhenBranchMatchedException()
        }
        return form
    }

    companion object {
        val TAG: String = RequestFormBuilder::class.java.simpleName

        /**
         * Adult and child keys are shared by ordinals 50 and 52.
         */
        val uniworldAdultCode: String = "pax_adult"
        val uniworldChildCode: String = "pax_child"

        /**
         * This is the same string as the plain date label, so the excursion date select shares its
         * key with DATE fields.
         */
        val uniworldSelectDateCode: String = "Label_wdaa_form_date"

    }
}
