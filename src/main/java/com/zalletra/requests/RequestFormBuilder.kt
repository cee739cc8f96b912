/*
 * Turns a request form type into a Form of prefilled FormField entries for the current user.
 * createForm switches on the ordinal of RequestsFormFragment.FormType. Each branch is built from
 * fields written inline, from one of three lazily built header lists (name, phone, email, plus
 * room or table number) and from two values read from AppStorage when the builder is constructed.
 * Phone entries are dropped on GP builds for users without a phone, and email entries are dropped
 * when the loaded entity config has a room_is_assignment key. Finding that config blocks the
 * calling thread on EntityConfig.status until a timeout. Excursion date selects receive an
 * unsubscribed UniworldApi result, so their options can arrive after the form exists.
 */
package com.zalletra.requests

import android.util.Log
import com.renleren.common.CFApp
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.mapNotNull
import com.zalletra.QrScanVariables
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.IUser
import com.zalletra.app.t
import com.zalletra.common.objects.AppStorage
import com.zalletra.forms.BasicFields
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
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
import com.zalletra.requests.newRequests.Excursion
import com.zalletra.requests.newRequests.UniworldApi
import io.reactivex.Single
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import com.zalletra.common.R as CommonR

/**
 * Builds request forms prefilled from the user data. The table number and other-clients values are
 * read from storage when the builder is constructed and placed directly into their fields.
 *
 * Each helper builds a new FormField per call, so forms never share field instances.
 * One small factory per form field pushes the function count past the lint limit.
 */
@Suppress("TooManyFunctions")
class RequestFormBuilder(private val initialUserData: IUser) : KoinComponent {

    /**
     * Resolved through Koin on first access because of the by inject delegate, so a UniworldApi
     * binding must be registered before an excursion date field is built. Only uniworldSelectDate
     * and the ordinal 50 branch of createForm touch it, so forms without an excursion select never
     * resolve it.
     */
    private val uniworldApi by inject<UniworldApi>()

    /**
     * Storage handle obtained from CFApp.storedContext when the builder is created. In this class
     * it is only read, and only by the two lookups just below, so the stored values are fixed for
     * the lifetime of this builder instance.
     */
    private val appStorage = AppStorage.getInstance(CFApp.storedContext)
    /**
     * Entity id used to scope the stored values. It is null whenever EntityConfig.entityId is
     * null, and in that case the two lookups below receive that null as their scope argument
     * unchanged.
     */
    private val entityId = EntityConfig.entityId?.toInt()
    /**
     * The key is the simple class name of the TABLE_NUMBER field type and the lookup is scoped by
     * entity id, so two entities keep separate table numbers. The result may be null and becomes
     * the initial value of the table number field.
     */
    private val storageTableNumber = appStorage.getAsString(FormFieldType.TABLE_NUMBER::class.java.simpleName, entityId)
    /**
     * Same lookup, keyed by the class name of the OTHER_CLIENTS type. Only the ordinal 42 branch
     * places this value into a field; the otherClients helper takes its initial value from its
     * caller instead.
     */
    private val storageOtherClients = appStorage.getAsString(FormFieldType.OTHER_CLIENTS::class.java.simpleName, entityId)

    /**
     * Positional arguments run type, label code, required, hint code, initial value, icon. Here
     * the hint is null and the initial value is the user's name, so a name the user already has
     * appears filled in.
     */
    private fun name(required: Boolean = true) = FormField(FormFieldType.NAME, "Label_wdaa_form_name", required, null, initialUserData.name, com.zalletra.common.R.drawable.ic_field_name)

    /**
     * Returns null when QrScanVariables has no Table_Number entry. Callers that wrap it in
     * listOfNotNull then leave the field out instead of failing. The entry that is found goes into
     * the TABLE_NUMBER type together with the button label passed through t. The hint is an empty
     * string and the initial value is the stored table number.
     */
    private fun tableNumber(required: Boolean = false, fieldLabel: String = "Label_wdaa_table_number", buttonLabel: String = "Label_wdaa_form_scan_qrcode") =
            QrScanVariables.items["Table_Number"]?.let {
                FormField(
                        FormFieldType.TABLE_NUMBER("Table_Number", it, t(buttonLabel)),
                        fieldLabel,
                        required,
                        "",
                        storageTableNumber,
                        R.drawable.ic_table
                )
            }

    /**
     * The initial value comes only from the caller and defaults to null. Nothing here reads
     * storageOtherClients, unlike the ordinal 42 branch, which prefills its OTHER_CLIENTS field
     * itself.
     */
    private fun otherClients(required: Boolean = false, label: String = "Label_wdaa_form_description", initialValue: String? = null) = FormField(FormFieldType.OTHER_CLIENTS, label, required, initialValue = initialValue, iconRes = R.drawable.ic_field_description)

    /**
     * Required by default and prefilled from the user's email. Unlike emailGP, this helper does
     * not consult the entity config, so it always returns a field.
     */
    private fun email(required: Boolean = true) = FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required, null, initialUserData.email, com.zalletra.common.R.drawable.ic_field_email)

    /**
     * Uses the FormField defaults for required and hint. The initial value repeats the user's
     * email, so the email field and this confirmation field start out equal.
     */
    private fun emailConfirmation() = FormField(FormFieldType.EMAIL, "Label_wdaa_email_confirmation", initialValue = initialUserData.email, iconRes = R.drawable.ic_field_email)

    /**
     * The label can be overridden while the prefill stays the user's phone. It is never filtered
     * by the GP rule, unlike phoneGP.
     */
    private fun phone(required: Boolean = true, label: String = "Label_wdaa_form_phone_number") = FormField(FormFieldType.PHONE, label, required, null, initialUserData.phone, com.zalletra.common.R.drawable.ic_field_phone)

    /**
     * The initial value defaults to the user's room, but callers can pass another value, including
     * null for an empty field. The hint is always null.
     */
    private fun roomNumber(required: Boolean = true, label: String = "Label_wdaa_form_room_number", initialValue: String? = initialUserData.room) = FormField(FormFieldType.ROOM_NUMBER, label, required, null, initialValue, com.zalletra.common.R.drawable.ic_field_key)

    /**
     * The field starts at its lower bound. With the defaults this gives QUANTITY(0, Int.MAX_VALUE)
     * and the initial value "0"; pax(min = 2, max = 6) would give QUANTITY(2, 6) starting at "2".
     */
    private fun pax(required: Boolean = true, label: String = "Label_wdaa_form_number_persons", max: Int = Int.MAX_VALUE, min: Int = 0) = FormField(FormFieldType.QUANTITY(min, max), label, required, null, min.toString(), R.drawable.ic_field_pax)

    /**
     * Free TEXT field with no prefill; only required and the fixed label code vary.
     */
    private fun activity(required: Boolean = true) = FormField(FormFieldType.TEXT, "Label_wdaa_request_activity", required, iconRes = R.drawable.ic_field_outdoor)

    /**
     * TIME field for a delivery hour. It shares its type with hour() and differs only in label
     * code and argument order.
     */
    private fun deliveryHour(required: Boolean = true) = FormField(FormFieldType.TIME, "Label_wdaa_request_delivery_hour", required, iconRes = R.drawable.ic_field_time)

    /**
     * Plain DATE type, unlike startDate and endDate, which use START_DATE and END_DATE. date() and
     * expiryDate() differ only in label code.
     */
    private fun date(required: Boolean = true) = FormField(FormFieldType.DATE, "Label_wdaa_form_date", required, iconRes = R.drawable.ic_field_date)

    private fun expiryDate(required: Boolean = true) = FormField(FormFieldType.DATE, "Expiry_date", required, iconRes = R.drawable.ic_field_date)

    /**
     * START_DATE and END_DATE are also used by pickupDate and dropOffDate, and by arrivalDate,
     * departureDate, checkInDate and checkoutDate, so each pair shares the same two types under
     * different labels.
     */
    private fun startDate(required: Boolean = true) = FormField(FormFieldType.START_DATE, "Label_wdaa_form_start_date", required, iconRes = R.drawable.ic_field_date)

    private fun endDate(required: Boolean = true) = FormField(FormFieldType.END_DATE, "Label_wdaa_form_end_date", required, iconRes = R.drawable.ic_field_date)

    /**
     * The label comes before required here, the reverse of most helpers in this class, so
     * positional calls must follow this order.
     */
    private fun hour(label: String = "Label_wdaa_form_hour", required: Boolean = true) = FormField(FormFieldType.TIME, label, required, iconRes = R.drawable.ic_field_time)

    private fun airline(required: Boolean = true) = FormField(FormFieldType.TEXT, "Label_wdaa_form_airline", required, iconRes = R.drawable.ic_field_plane)

    private fun luggage(required: Boolean = true) = FormField(FormFieldType.TEXT, "Label_wdaa_form_luggage", required, iconRes = R.drawable.ic_field_luggage)

    private fun civilId(required: Boolean = true) = FormField(FormFieldType.TEXT, "Label_wdaa_form_civil_id", required, iconRes = R.drawable.ic_field_card)

    /**
     * The only travel helper that is optional by default; airline, luggage and carType default to
     * required.
     */
    private fun flightNo(required: Boolean = false) = FormField(FormFieldType.TEXT, "Label_wdaa_form_flight", required, iconRes = R.drawable.ic_field_plane)

    private fun carType(required: Boolean = true) = FormField(FormFieldType.TEXT, "Label_wdaa_request_type_car", required, iconRes = R.drawable.ic_field_car)

    /**
     * Same types as startDate and endDate with rental-style labels, so a form can carry a
     * start/end pair under either wording.
     */
    private fun pickupDate(required: Boolean = true) = FormField(FormFieldType.START_DATE, "Label_wdaa_request_pick_up_date", required, iconRes = R.drawable.ic_field_date)

    private fun dropOffDate(required: Boolean = true) = FormField(FormFieldType.END_DATE, "Label_wdaa_request_drop_off_date", required, iconRes = R.drawable.ic_field_date)

    /**
     * LONG_TEXT, optional by default, with the label and initial value both open to callers. Most
     * createForm branches end with an equivalent inline field.
     */
    private fun description(required: Boolean = false, label: String = "Label_wdaa_form_description", initialValue: String? = null) = FormField(FormFieldType.LONG_TEXT,
            label, required, initialValue = initialValue, iconRes = R.drawable.ic_field_description)

    /**
     * Always required and always starting empty: unlike name(), neither firstName nor lastName is
     * prefilled from the user data.
     */
    private fun firstName(label: String = "Label_wdaa_first_name") = FormField(FormFieldType.NAME, label, true, null, null, com.zalletra.common.R.drawable.ic_field_name)

    private fun lastName(label: String = "Label_wdaa_last_name") = FormField(FormFieldType.NAME, label, true, null, null, com.zalletra.common.R.drawable.ic_field_name)

    /**
     * No required argument is passed, so the FormField default applies. blog, below, spells out
     * required = false and uses the URL type.
     */
    private fun salutation() = FormField(FormFieldType.TEXT, "Label_wdaa_salutation", iconRes = R.drawable.ic_field_general)

    private fun blog() = FormField(FormFieldType.URL, "Label_wdaa_blog", required = false, iconRes = R.drawable.ic_field_general)


    /**
     * From here on the helpers use the statically imported field types. Where they pass no
     * required argument, the FormField default decides whether the field must be filled.
     */
    private fun cityResidence() = FormField(TEXT, "Label_wdaa_city_residence", iconRes = R.drawable.ic_field_address)
    private fun language() = FormField(TEXT, "Label_wdaa_language", false, iconRes = R.drawable.ic_field_country)
    private fun countryResidence() = FormField(TEXT, "Label_wdaa_country_residence", iconRes = R.drawable.ic_field_country)
    private fun phoneIntPrefix() = FormField(TEXT, "Label_wdaa_phone_intl_prefix", iconRes = R.drawable.ic_field_country)

    /**
     * Optional long text. Its label can be swapped, so the same allergy icon serves other dietary
     * wording.
     */
    private fun dietaryConcerns(label: String = "Label_wdaa_dietary_concerns") = FormField(LONG_TEXT, label, false, iconRes = R.drawable.ic_field_allergies)
    private fun specialRequests() = FormField(LONG_TEXT, "Label_wdaa_special_requests", false, iconRes = R.drawable.ic_field_general)
    private fun address() = FormField(TEXT, "Label_wdaa_address", iconRes = R.drawable.ic_field_address)
    private fun passports() = FormField(TEXT, "Label_wdaa_passports", iconRes = R.drawable.ic_field_passport)
    private fun suiteNames() = FormField(TEXT, "Label_wdaa_suite", iconRes = R.drawable.ic_field_key)
    /**
     * Plain text fields with default required, used as a group for travel agency bookings
     * alongside the date helpers below.
     */
    private fun agentField() = FormField(TEXT, "Label_wdaa_agent", iconRes = R.drawable.ic_field_general)

    private fun arrivalDate() = FormField(START_DATE, "Label_wdaa_arrival_date", iconRes = R.drawable.ic_field_date)
    private fun departureDate() = FormField(END_DATE, "Label_wdaa_departure_date", iconRes = R.drawable.ic_field_date)
    /**
     * TIME rather than a date type; it pairs with departureDate only through the form that lists
     * both.
     */
    private fun departureTime() = FormField(TIME, "Label_wdaa_departure_time", iconRes = R.drawable.ic_field_time)

    private fun transferDetails() = FormField(LONG_TEXT, "Label_wdaa_transfer_details", iconRes = R.drawable.ic_field_description)

    /**
     * Company, city and country take the FormField default for required. country alone lets the
     * caller change the label.
     */
    private fun company() = FormField(TEXT, "Label_wdaa_company_name", iconRes = R.drawable.ic_field_building)
    private fun city() = FormField(TEXT, "Label_wdaa_city", iconRes = R.drawable.ic_field_location)
    private fun country(label: String = "Label_wdaa_country") = FormField(TEXT, label, iconRes = R.drawable.ic_field_country)
    private fun lunchDinnerTime() = FormField(TIME, "Label_wdaa_lunch_dinner_time", iconRes = R.drawable.ic_field_time)

    /**
     * Label first, then required, matching food and eggs below. All three are optional long text
     * by default.
     */
    private fun drinks(label: String = "Label_wdaa_form_drinks", required: Boolean = false)
            = FormField(LONG_TEXT, label, required, iconRes = R.drawable.ic_field_drink)

    private fun food(label: String = "Label_wdaa_form_food", required: Boolean = false)
            = FormField(LONG_TEXT, label, required, iconRes = R.drawable.ic_field_food)

    private fun eggs(label: String = "Label_wdaa_form_eggs", required: Boolean = false)
            = FormField(LONG_TEXT, label, required, iconRes = R.drawable.ic_field_eggs)

    /**
     * Optional allergy text. allergiesObservations below uses the same type with a description
     * icon and a combined label.
     */
    private fun allergies(required: Boolean = false)
            = FormField(LONG_TEXT, "Label_wdaa_form_allergies", required, iconRes = R.drawable.ic_field_allergies)

    private fun allergiesObservations(required: Boolean = false)
            = FormField(LONG_TEXT, "Label_wdaa_form_allergies_other_observations", required, iconRes = R.drawable.ic_field_description)

    /**
     * Same bounds rule as pax: the initial value is min as a string, so plateQuantity(min = 1)
     * starts at "1". The hint is passed as null in the fourth position.
     */
    private fun plateQuantity(label: String = "Label_wdaa_quantity", required: Boolean = false, max: Int = Int.MAX_VALUE, min: Int = 0)
            = FormField(QUANTITY(min, max), label, required, null, iconRes = R.drawable.ic_field_food, initialValue = min.toString())

    /**
     * RESERVATION type with an optional prefill. Required is left to the FormField default.
     */
    private fun reservationId(label: String = "Label_wdaa_form_reservation_id", initialValue: String? = null)
            = FormField(RESERVATION, label, iconRes = R.drawable.ic_field_general, initialValue = initialValue)

    private fun issuingCountry() = FormField(TEXT, "Label_wdaa_form_issuing_country", iconRes = R.drawable.ic_field_country)
    private fun placeOfResidence() = FormField(TEXT, "Label_wdaa_form_place_of_residence", iconRes = R.drawable.ic_field_address)
    private fun documentNumber() = FormField(TEXT, "Label_wdaa_form_document_number", iconRes = R.drawable.ic_field_card)
    private fun documentType() = FormField(TEXT, "Label_wdaa_form_document_type", iconRes = R.drawable.ic_field_card)
    /**
     * Check-in and checkout reuse START_DATE and END_DATE, like the other start/end pairs.
     */
    private fun checkInDate() = FormField(START_DATE, "Label_wdaa_form_checkin_date", iconRes = R.drawable.ic_field_date)
    private fun checkoutDate() = FormField(END_DATE, "Label_wdaa_form_checkout_date", iconRes = R.drawable.ic_field_date)

    private fun reviewField() = FormField(LONG_TEXT, "Label_wdaa_review", iconRes = R.drawable.ic_field_description)

    /**
     * Explicitly optional, unlike most single-line TEXT fields here, which take the default.
     */
    private fun promoCode() = FormField(TEXT, "Label_wdaa_promo_code", false, iconRes = R.drawable.ic_field_general)


    /**
     * NUMBER type rather than QUANTITY, so no min or max bounds are attached and no initial value
     * is set.
     */
    private fun luggageQty() = FormField(NUMBER, "Label_wdaa_luggage_qty", iconRes = R.drawable.ic_field_luggage)
    private fun transport() = FormField(TEXT, "Label_wdaa_transport_num", false, iconRes = R.drawable.ic_field_plane)
    /**
     * Pickup and dropoff addresses are long text with the default for required; transport, just
     * above, is explicitly optional.
     */
    private fun pickupAddress() = FormField(LONG_TEXT, "Label_wdaa_pickup_address", iconRes = R.drawable.ic_field_location)
    private fun dropoffAddress() = FormField(LONG_TEXT, "Label_wdaa_dropoff_address", iconRes = R.drawable.ic_field_location)


    /**
     * The options list is handed to SELECT as given, with no placeholder and no later source,
     * unlike uniworldSelectDate.
     */
    private fun selectDate(options: List<Any>) = FormField(SELECT(options), "Label_wdaa_form_date", iconRes = R.drawable.ic_field_date)

    /**
     * Each option code is passed through t before it goes into CHECKBOX, in list order, while the
     * field label is passed as a plain code like every other field.
     */
    private fun multiCheckBox(label: String, labels: List<String>) = FormField(CHECKBOX(labels.map { t(it) }),
            label, iconRes = R.drawable.ic_field_general)


    /** Date select for an excursion: shows a loading entry until the excursion dates arrive. */
    private fun uniworldSelectDate(excursion: String?): FormField {

        // Blocks until the entity config is loaded; gives up with no value on timeout or error
        val configTag = EntityConfig.TAG
        // The wait length comes from CFDuration, read back as an amount with getLongValue and a
        // unit with asTimeUnit for the Rx timeout operator.
        val configTimeout = CFDuration(1, 13)
        // Statuses other than Loaded cast to null. firstOrError takes the first Loaded one, and
        // timeout turns a late one into an error. The error is wrapped in an IllegalStateException
        // that names the config tag, then toMaybe().onErrorComplete() turns it into an empty
        // result, so blockingGet returns null. A missing config, settings, appConfig or tenant all
        // end as an empty tenant string.
        val nonius = EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }
                .firstOrError()
                .timeout(configTimeout.getLongValue(), configTimeout.asTimeUnit)
                .onErrorResumeNext { error: Throwable ->
                    Single.error<EntityConfig.Status.Loaded>(IllegalStateException("$configTag: blockingGet", error))
                }
                .toMaybe().onErrorComplete()
                .blockingGet()?.settings?.appConfig?.noniusTenant ?: ""

        // Both ends of the query window use this pattern, giving eight digits: year, then month,
        // then day.
        val dateFormat = DateTimeFormatter.ofPattern("yyyyMMdd")
        // The window starts today by the device's default clock, so excursions later today are
        // included.
        val from = org.threeten.bp.LocalDate.now().format(dateFormat)
        // How far past today the query reaches is held by CFDuration: getLongValue gives the
        // amount and temporalUnit the unit handed to LocalDate.plus.
        val range = CFDuration(10, 5)
        // Adding to a LocalDate keeps a whole-day value, so the end has the same yyyyMMdd form as
        // the start. Both strings go to listExcursions unchanged.
        val to = LocalDate.now().plus(range.getLongValue(), range.temporalUnit).format(dateFormat)

        // A single entry built from Label_wdaa_loading through t. It is the only option until the
        // excursion list arrives.
        val placeholder = listOf(t("Label_wdaa_loading"))

        // The loaded list replaces the placeholder, so an empty one leaves no option. A null
        // excursion keeps every excursion; otherwise codes must match exactly. Each one is
        // offered by its start.
        val values = uniworldApi.listExcursions(nonius, from, to)
                .map<List<Any>> {
                    // Example: with excursion "A" and loaded codes A, B, A, two wrappers remain,
                    // in the loaded order. With excursion null all three are kept, and an empty
                    // loaded list gives an empty option list.
                    it.filter { ex -> excursion == null || ex.code == excursion }.map { ex -> ExcursionForSelect(ex) }
                }

        // The mapped result is handed to SELECT without this method subscribing to it. Only the
        // entity config lookup above blocks; the excursion request does not run here.
        return FormField(
                type = SELECT(placeholder, values),
                labelCode = "Label_wdaa_form_date",
                iconRes = R.drawable.ic_field_date
        )
    }

    /**
     * An empty or whitespace-only phone counts as absent here. phoneGP and the GP checks in
     * createForm look only for null, so a blank phone passes them.
     */
    private val hasUserPhoneNumber get() = !initialUserData.phone.isNullOrBlank()

    /**
     * Example: on a GP build, a user with phone null gets null (no field). The same user with
     * phone "" gets a field prefilled with the empty string. On non-GP builds a field is always
     * returned.
     */
    private fun phoneGP(required: Boolean = false) = if (!AppObservables.build.isGP || initialUserData.phone != null) {
        FormField(PHONE, "Label_wdaa_form_phone_number", required, null, initialValue = initialUserData.phone, iconRes = com.zalletra.common.R.drawable.ic_field_phone)
    } else null

    /**
     * Optional long text with an explicit null prefill. observations and additionalObs follow the
     * same shape with other label codes.
     */
    private fun message(required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_request_message", required, iconRes = R.drawable.ic_field_description, initialValue = null)

    private fun additionalObs(required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_additional_obs", required, iconRes = R.drawable.ic_field_description, initialValue = null)


    /**
     * Both room variants use BasicFields.iconKey and the user's room, required by default. They
     * differ only in label code.
     */
    private fun apartment(required: Boolean = true) = FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", required, null, initialValue = initialUserData.room, iconRes = BasicFields.iconKey)
    private fun propertyAndRoom(required: Boolean = true) = FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_property_apartment", required, null, initialValue = initialUserData.room, iconRes = BasicFields.iconKey)
    /**
     * min defaults from required: quantity(required = true) gives QUANTITY(1, Int.MAX_VALUE)
     * starting at "1", and quantity() gives QUANTITY(0, Int.MAX_VALUE) starting at "0". Kotlin
     * evaluates defaults in order, so required has to stay before min for that default to see it.
     */
    private fun quantity(
            required: Boolean = false,
            label: String = "Label_wdaa_quantity",
            min: Int = if (required) 1 else 0,
            max: Int = Int.MAX_VALUE
    ): FormField =
            FormField(FormFieldType.QUANTITY(min, max), label, required, null, initialValue = min.toString(), iconRes = com.zalletra.common.R.drawable.ic_field_quantity)

    /**
     * Required by default, yet min stays 0 and the field starts at "0". Unlike quantity(), the
     * bound here does not follow required.
     */
    private fun numberOfSeats(
            label: String = "Label_wdaa_number_seats",
            required: Boolean = true,
            max: Int = Int.MAX_VALUE,
            min: Int = 0
    ): FormField = FormField(FormFieldType.QUANTITY(min, max), label, required, null, initialValue = min.toString(), iconRes = R.drawable.ic_field_pax)

    /**
     * The label code is lower case, unlike most codes here. It must match the translation key
     * exactly as written.
     */
    private fun observations(required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, "label_observations", required, iconRes = R.drawable.ic_field_description, initialValue = null)

    /**
     * Wraps an Excursion so that any code showing options through toString displays its start
     * value. The whole Excursion stays reachable through excursion for code that reads the chosen
     * option.
     */
    class ExcursionForSelect(val excursion: Excursion) {
        override fun toString(): String = excursion.start

    }


    /** Waits a short while for the loaded entity configuration; null when it isn't available in time. */
    private fun loadedEntityConfig(): EntityConfig.Status.Loaded? {
        // Built from the same CFDuration arguments as in uniworldSelectDate, so both config
        // lookups wait the same length of time.
        val duration = CFDuration(1, 13)
        val tag = EntityConfig.TAG
        // Same chain as in uniworldSelectDate, except that the failure is logged with Log.w under
        // EntityConfig.TAG and rethrown unchanged. Nothing caches the result, so every call
        // subscribes afresh and can block its thread up to the timeout again.
        return EntityConfig.status
            .mapNotNull { it as? EntityConfig.Status.Loaded }
            .firstOrError()
            .timeout(duration.getLongValue(), duration.asTimeUnit)
            .onErrorResumeNext { error: Throwable ->
                Log.w(tag, "blockingGet", error)
                // Keeps the original error rather than wrapping it. It never reaches the caller,
                // because onErrorComplete below completes instead and blockingGet then yields
                // null.
                Single.error<EntityConfig.Status.Loaded>(error)
            }
            .toMaybe()
            .onErrorComplete()
            .blockingGet()
    }

    /** Email field, left out when the entity assigns rooms. */
    private fun emailGP(): FormField? {
        // Null settings, whether from a config that never loaded in time or one without settings,
        // keep the email field in the form.
        val settings = loadedEntityConfig()?.settings
        // Only the presence of the key is checked, so a room_is_assignment entry with any value
        // drops the field. Example: additionalConfigs holding that key gives null; an empty map or
        // no config gives an optional email field prefilled with the user's email.
        return if (settings != null && settings.additionalConfigs.containsKey("room_is_assignment")) null
        else FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required = false, iconRes = CommonR.drawable.ic_field_email, initialValue = initialUserData.email, hintCode = null)
    }

    /**
     * submitLabel is passed to Form unchanged. uniworldExcursion is read only by ordinal 50, which
     * throws IllegalArgumentException when it is null. Branches that read a header list, and
     * ordinal 50, block on the entity config, so this call can take up to the config timeout.
     */
    fun createForm(formType: RequestsFormFragment.FormType, submitLabel: String, uniworldExcursion: String? = null): Form {

        // The three header lists are lazy, so emailGP and its blocking config lookup run only in
        // branches that read one of them. Each branch reads at most one list, and each list is
        // rebuilt on every createForm call.
        val namePhoneEmailLazy = lazy {
            // listOfNotNull drops the phone entry on GP builds without a user phone and drops
            // email when emailGP returns null. The list therefore holds one to three fields and
            // always starts with the required name.
            listOfNotNull(
                FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                if (AppObservables.build.isGP && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = false, iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                emailGP()
            )
        }

        // Same header, with a required room number prefilled from the user placed last. The room
        // here is required, while ordinal 1 shows it as optional.
        val namePhoneEmailRoomLazy = lazy {
            listOfNotNull(
                FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                if (AppObservables.build.isGP && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = false, iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                emailGP(),
                FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null)
            )
        }

        // Header for table orders. Unlike the other two lists, phone is required whenever it is
        // shown, and the required table number is dropped when QrScanVariables has no Table_Number
        // entry. Example: on a non-GP build, with no such entry and an entity that assigns rooms,
        // only name and phone remain.
        val namePhoneEmailTableNoLazy = lazy {
            listOfNotNull(
                FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                if (AppObservables.build.isGP && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = true, iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                emailGP(),
                QrScanVariables.items["Table_Number"]?.let { subject ->
                    FormField(FormFieldType.TABLE_NUMBER("Table_Number", subject, t("Label_wdaa_form_scan_qrcode")), "Label_wdaa_table_number", required = true, iconRes = R.drawable.ic_table, initialValue = storageTableNumber, hintCode = "")
                }
            )
        }

        // Branches are keyed by the position of the form type in its enum.
        val form = when (formType.ordinal) {

            // Fixed list with no GP or config filtering, so email is always shown. Phone is
            // required only for a non-blank user phone and email only for a non-null user email: a
            // user with phone "" and email null gets both optional.
            0 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                    FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = (!initialUserData.phone.isNullOrBlank()), iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required = (initialUserData.email != null), iconRes = CommonR.drawable.ic_field_email, initialValue = initialUserData.email, hintCode = null)
                ), submitLabel)

            // Same prefill and required rules as ordinal 0, plus an optional room number prefilled
            // from the user.
            1 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                    FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = (!initialUserData.phone.isNullOrBlank()), iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required = (initialUserData.email != null), iconRes = CommonR.drawable.ic_field_email, initialValue = initialUserData.email, hintCode = null),
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", required = false, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null)
                ), submitLabel)

            // Header plus a required head count starting at "0", which is also its lower bound, a
            // START_DATE/END_DATE pair and an optional description.
            2 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.START_DATE, "Label_wdaa_form_start_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.END_DATE, "Label_wdaa_form_end_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Civil id, date and hour are all required here. Only the description can be left
            // empty.
            10 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_civil_id", required = true, iconRes = R.drawable.ic_field_card),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // The only header-plus-room form whose description is required rather than optional.
            12 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = true, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Name, room and description with no phone or email, so this branch never touches the
            // entity config and never blocks.
            13 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Header without room, plus required airline and luggage text and an optional
            // description.
            14 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_airline", required = true, iconRes = R.drawable.ic_field_plane),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_luggage", required = true, iconRes = R.drawable.ic_field_luggage),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Branches are not in ordinal order. Each ordinal value appears once, so their order
            // in the when does not change which branch runs.
            5 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Header with room, one required date and an optional description.
            3 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Like ordinal 4 with an extra required hour after the head count.
            6 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // The flight field is optional while date, hour and head count are required. The head
            // count starts at "0".
            7 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_flight", required = false, iconRes = R.drawable.ic_field_plane),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Header with room, a required date, a head count starting at "0" and an optional
            // description.
            4 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // The same extra fields as ordinal 4, on the header without a room.
            60 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Date and hour only after the header, with no description field.
            8 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time)
                ), submitLabel)

            // The head count comes first here, followed by date and a required activity text.
            9 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TEXT, "Label_wdaa_request_activity", required = true, iconRes = R.drawable.ic_field_outdoor),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Head count and a required delivery hour, with no date field.
            15 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.TIME, "Label_wdaa_request_delivery_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Car type and a pickup/drop-off date pair, all required, after the header with room.
            16 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.TEXT, "Label_wdaa_request_type_car", required = true, iconRes = R.drawable.ic_field_car),
                    FormField(FormFieldType.START_DATE, "Label_wdaa_request_pick_up_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.END_DATE, "Label_wdaa_request_drop_off_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Ordinals 17 and 18 build identical field lists; a change meant for both has to be
            // made in both branches.
            17 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Identical to ordinal 17: apartment, head count, date, hour and description.
            18 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Adding a single FormField to the list uses Kotlin's List.plus(element), which
            // returns a new list with the message appended last.
            19 ->
                Form(namePhoneEmailLazy.value +
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_request_message", required = false, iconRes = R.drawable.ic_field_description, initialValue = null),
                    submitLabel)

            // A required date before the optional message, on the header without room.
            20 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_request_message", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Built without the header lists, so email is required and always present, never
            // filtered by emailGP, while phone still follows the GP rule. The quantity is optional
            // and starts at "0".
            21 ->
                Form(listOfNotNull(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_property_apartment", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_quantity", required = false, iconRes = CommonR.drawable.ic_field_quantity, initialValue = 0.toString(), hintCode = null),
                    if (AppObservables.build.isGP && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = false, iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required = true, iconRes = CommonR.drawable.ic_field_email, initialValue = initialUserData.email, hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = false, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = false, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Fields given no required argument take the FormField default. Phone follows the
            // same GP rule as the shared lists.
            22 ->
                Form(listOfNotNull(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_address", iconRes = R.drawable.ic_field_address),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required = true, iconRes = CommonR.drawable.ic_field_email, initialValue = initialUserData.email, hintCode = null),
                    if (AppObservables.build.isGP && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = false, iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_passports", iconRes = R.drawable.ic_field_passport),
                    FormField(FormFieldType.TEXT, "Label_wdaa_suite", iconRes = R.drawable.ic_field_key),
                    FormField(FormFieldType.TEXT, "Label_wdaa_agent", iconRes = R.drawable.ic_field_general),
                    FormField(FormFieldType.START_DATE, "Label_wdaa_arrival_date", iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.END_DATE, "Label_wdaa_departure_date", iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_departure_time", iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_transfer_details", iconRes = R.drawable.ic_field_description)
                ), submitLabel)

            // Header, the apartment room and a required description; ordinal 12 instead requires
            // the description after a room labelled as a room number.
            23 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = true, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // First and last name start empty while email and phone are prefilled and required.
            // The phone is not filtered by the GP rule here. Birth date uses ANY_DATE rather than
            // DATE, and the required seat count starts at "0".
            24 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_first_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = null, hintCode = null),
                    FormField(FormFieldType.NAME, "Label_wdaa_last_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = null, hintCode = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_salutation", iconRes = R.drawable.ic_field_general),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required = true, iconRes = CommonR.drawable.ic_field_email, initialValue = initialUserData.email, hintCode = null),
                    FormField(FormFieldType.URL, "Label_wdaa_blog", required = false, iconRes = R.drawable.ic_field_general),
                    FormField(FormFieldType.ANY_DATE, "Label_wdaa_birth_date", required = true, iconRes = CommonR.drawable.ic_field_birth, initialValue = null, hintCode = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_city_residence", iconRes = R.drawable.ic_field_address),
                    FormField(FormFieldType.TEXT, "Label_wdaa_country_residence", iconRes = R.drawable.ic_field_country),
                    FormField(FormFieldType.TEXT, "Label_wdaa_phone_intl_prefix", iconRes = R.drawable.ic_field_country),
                    FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = true, iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_dietary_concerns", required = false, iconRes = R.drawable.ic_field_allergies),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_number_seats", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", required = false, iconRes = R.drawable.ic_field_general)
                ), submitLabel)

            // Email and its confirmation both start at the user's email; the confirmation takes
            // the FormField default for required. The date is required, but the lunch or dinner
            // time takes the default.
            25 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_first_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = null, hintCode = null),
                    FormField(FormFieldType.NAME, "Label_wdaa_last_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = null, hintCode = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_salutation", iconRes = R.drawable.ic_field_general),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required = true, iconRes = CommonR.drawable.ic_field_email, initialValue = initialUserData.email, hintCode = null),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_email_confirmation", iconRes = R.drawable.ic_field_email, initialValue = initialUserData.email),
                    FormField(FormFieldType.TEXT, "Label_wdaa_company_name", iconRes = R.drawable.ic_field_building),
                    FormField(FormFieldType.TEXT, "Label_wdaa_city", iconRes = R.drawable.ic_field_location),
                    FormField(FormFieldType.TEXT, "Label_wdaa_country", iconRes = R.drawable.ic_field_country),
                    FormField(FormFieldType.TEXT, "Label_wdaa_phone_intl_prefix", iconRes = R.drawable.ic_field_country),
                    FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = true, iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_lunch_dinner_time", iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_number_seats", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", required = false, iconRes = R.drawable.ic_field_general)
                ), submitLabel)

            // Four optional long texts after the header with room, so only the header fields must
            // be filled.
            26 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_drinks", required = false, iconRes = R.drawable.ic_field_drink),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_food", required = false, iconRes = R.drawable.ic_field_food),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_eggs", required = false, iconRes = R.drawable.ic_field_eggs),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_allergies", required = false, iconRes = R.drawable.ic_field_allergies)
                ), submitLabel)

            // Required head count, date and hour, then optional special requests.
            27 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", required = false, iconRes = R.drawable.ic_field_general)
                ), submitLabel)

            // Nothing is prefilled from user data: both names start null, the reservation id is
            // empty, and there is no phone or email. The expiry date is required, and birth date
            // uses ANY_DATE.
            28 ->
                Form(listOf(
                    FormField(FormFieldType.RESERVATION, "Label_wdaa_form_reservation_id", iconRes = R.drawable.ic_field_general, initialValue = null),
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = null, hintCode = null),
                    FormField(FormFieldType.NAME, "Label_wdaa_surname", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = null, hintCode = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_nationality", iconRes = R.drawable.ic_field_country),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_place_of_residence", iconRes = R.drawable.ic_field_address),
                    FormField(FormFieldType.ANY_DATE, "Label_wdaa_birth_date", required = true, iconRes = CommonR.drawable.ic_field_birth, initialValue = null, hintCode = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_document_number", iconRes = R.drawable.ic_field_card),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_document_type", iconRes = R.drawable.ic_field_card),
                    FormField(FormFieldType.TEXT, "Label_wdaa_form_issuing_country", iconRes = R.drawable.ic_field_country),
                    FormField(FormFieldType.DATE, "Expiry_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.START_DATE, "Label_wdaa_form_checkin_date", iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.END_DATE, "Label_wdaa_form_checkout_date", iconRes = R.drawable.ic_field_date)
                ), submitLabel)

            // One field is appended to the shared list, as in ordinal 19. This review field takes
            // the FormField default for required.
            29 ->
                Form(namePhoneEmailLazy.value +
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_review", iconRes = R.drawable.ic_field_description),
                    submitLabel)

            // The promo code is optional, as in ordinal 31; date and head count are required.
            30 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_promo_code", required = false, iconRes = R.drawable.ic_field_general),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Pickup and dropoff addresses take the FormField default for required; transport
            // number, promo code and observations are optional.
            31 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.TEXT, "Label_wdaa_transport_num", required = false, iconRes = R.drawable.ic_field_plane),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_pickup_address", iconRes = R.drawable.ic_field_location),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_dropoff_address", iconRes = R.drawable.ic_field_location),
                    FormField(FormFieldType.TEXT, "Label_wdaa_promo_code", required = false, iconRes = R.drawable.ic_field_general),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_additional_obs", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Header without room, then a required date and hour and an optional description.
            32 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // The shortest header-based form: the header and one optional description.
            33 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Room as an apartment, required and prefilled, followed by date, hour and optional
            // special requests.
            34 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", required = false, iconRes = R.drawable.ic_field_general)
                ), submitLabel)

            // Same as ordinal 34 without the hour field.
            35 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", required = false, iconRes = R.drawable.ic_field_general)
                ), submitLabel)

            // Differs from ordinal 34 only in the hour field's label code. The field type is the
            // same TIME as elsewhere.
            36 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour_730_830", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", required = false, iconRes = R.drawable.ic_field_general)
                ), submitLabel)

            // The room number here is optional and uses the room-number label rather than the
            // apartment label.
            37 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", required = false, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_allergies_other_observations", required = false, iconRes = R.drawable.ic_field_description)
                ), submitLabel)

            // Same field order and rules as ordinal 27, but ending with an optional description.
            38 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Name and phone only, with no email or room, so this branch never consults the entity
            // config.
            39 ->
                Form(listOfNotNull(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                    if (AppObservables.build.isGP && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = false, iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "label_observations", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Luggage count uses NUMBER with the FormField default for required, so it has no
            // bounds, unlike the head count.
            40 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.NUMBER, "Label_wdaa_luggage_qty", iconRes = R.drawable.ic_field_luggage),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Quantity starts at "1", its lower bound, and is required; the description stays
            // optional.
            41 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", required = true, iconRes = CommonR.drawable.ic_field_quantity, initialValue = 1.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Table number and other clients come from the values read from storage at construction.
            // Either may be null, which leaves that field empty.
            42 ->
                Form(namePhoneEmailTableNoLazy.value + listOf(
                    FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", required = true, iconRes = CommonR.drawable.ic_field_quantity, initialValue = 1.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "label_observations", required = false, iconRes = R.drawable.ic_field_description, initialValue = null),
                    FormField(FormFieldType.OTHER_CLIENTS, "Label_wdaa_form_friends_name", required = false, iconRes = R.drawable.ic_field_description, initialValue = storageOtherClients)
                ), submitLabel)

            // Name, room, a required quantity starting at "1" and a description, with no phone or
            // email.
            43 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", required = true, iconRes = CommonR.drawable.ic_field_quantity, initialValue = 1.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Addresses take the FormField default for required, while date, hour and head count
            // are required.
            44 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_pickup_address", iconRes = R.drawable.ic_field_location),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_dropoff_address", iconRes = R.drawable.ic_field_location),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "label_observations", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // The special occasion text is required here, unlike most closing long-text fields.
            45 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_your_special_ocasion", required = true, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Apartment, date, hour and an optional description after the header without room.
            46 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Ordinal 46 plus a required head count before the description.
            47 ->
                Form(namePhoneEmailLazy.value + listOf(
                    FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                    FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                    FormField(FormFieldType.TIME, "Label_wdaa_form_hour", required = true, iconRes = R.drawable.ic_field_time),
                    FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "Label_wdaa_form_number_persons", required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Same single-field append as ordinal 19, with the observations label.
            48 ->
                Form(namePhoneEmailLazy.value +
                    FormField(FormFieldType.LONG_TEXT, "label_observations", required = false, iconRes = R.drawable.ic_field_description, initialValue = null),
                    submitLabel)

            // Name and email required and always shown; language is optional. There is no phone
            // and no config lookup.
            49 ->
                Form(listOf(
                    FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                    FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required = true, iconRes = CommonR.drawable.ic_field_email, initialValue = initialUserData.email, hintCode = null),
                    FormField(FormFieldType.TEXT, "Label_wdaa_language", required = false, iconRes = R.drawable.ic_field_country)
                ), submitLabel)

            // Optional food restrictions and description after the header with room.
            57 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                    FormField(FormFieldType.LONG_TEXT, "form_food_restrictions", required = false, iconRes = R.drawable.ic_field_allergies),
                    FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Excursion booking without name or email: room, booking number, an excursion date
            // select and adult and child counts labelled with the companion codes.
            50 ->
                Form(
                        listOf(
                                FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                                FormField(FormFieldType.RESERVATION, "booking_number", iconRes = R.drawable.ic_field_general, initialValue = null),
                                run {
                                    // Fails fast with IllegalArgumentException and this message
                                    // when no excursion code was passed, before any config lookup
                                    // or network request.
                                    val excursionCode = requireNotNull(uniworldExcursion) { "Uniworld Excursion code is missing!" }
                                    // Blocks like any loadedEntityConfig call. A missing tenant at
                                    // any level falls back to an empty string, which is still
                                    // passed to listExcursions.
                                    val tenant = loadedEntityConfig()?.settings?.appConfig?.noniusTenant ?: ""
                                    val formatter = DateTimeFormatter.ofPattern("yyyyMMdd")
                                    val startDate = LocalDate.now().format(formatter)
                                    // Same window as uniworldSelectDate: from today for the span
                                    // held by CFDuration, formatted as yyyyMMdd at both ends.
                                    val duration = CFDuration(10, 5)
                                    val endDate = LocalDate.now().plus(duration.getLongValue(), duration.temporalUnit).format(formatter)
                                    // One loading entry, built through t, shown until the select
                                    // receives its options.
                                    val options = listOf(t("Label_wdaa_loading"))
                                    // The listExcursions result is mapped through
                                    // UniworldSelectDateSelect built with the excursion code and
                                    // handed to SELECT unsubscribed, next to the placeholder. The
                                    // label code is uniworldSelectDateCode.
                                    FormField(
                                            FormFieldType.SELECT(options, uniworldApi.listExcursions(tenant, startDate, endDate)
                                                    .map(UniworldSelectDateSelect<Any, Any>(excursionCode))),
                                            uniworldSelectDateCode, iconRes = R.drawable.ic_field_date)
                                },
                                FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), uniworldAdultCode, required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                                FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), uniworldChildCode, required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null)
                        ), submitLabel)

            // Room and booking number only, with no config lookup or network request.
            51 ->
                Form(listOf(
                        FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                        FormField(FormFieldType.RESERVATION, "booking_number", iconRes = R.drawable.ic_field_general, initialValue = null)
                ), submitLabel)

            // Three optional plate counts, each starting at "0", so a guest can leave two at zero
            // and order one kind only.
            53 ->
                Form(listOf(
                        FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                        FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "form_qty_fish_plate", required = false, iconRes = R.drawable.ic_field_food, initialValue = 0.toString(), hintCode = null),
                        FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "form_qty_meat_plate", required = false, iconRes = R.drawable.ic_field_food, initialValue = 0.toString(), hintCode = null),
                        FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), "form_qty_vegetarian_plate", required = false, iconRes = R.drawable.ic_field_food, initialValue = 0.toString(), hintCode = null),
                        FormField(FormFieldType.LONG_TEXT, "form_additional_info", required = false, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Like ordinal 50, but with a plain required DATE in place of the excursion select, so
            // there is no network request or config wait.
            52 ->
                Form(listOf(
                        FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                        FormField(FormFieldType.DATE, "Label_wdaa_form_date", required = true, iconRes = R.drawable.ic_field_date),
                        FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), uniworldAdultCode, required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null),
                        FormField(FormFieldType.QUANTITY(0, Int.MAX_VALUE), uniworldChildCode, required = true, iconRes = R.drawable.ic_field_pax, initialValue = 0.toString(), hintCode = null)
                ), submitLabel)

            // Ordinals 54, 55 and 56 share a required quantity starting at "1". Every question
            // after it is also required.
            54 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                        FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", required = true, iconRes = CommonR.drawable.ic_field_quantity, initialValue = 1.toString(), hintCode = null),
                        FormField(FormFieldType.LONG_TEXT, "form_what_warm_drink", required = true, iconRes = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_fruit", required = true, iconRes = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_juice", required = true, iconRes = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_yougurt", required = true, iconRes = R.drawable.ic_field_food)
                ), submitLabel)

            // Replaces ordinal 54's fruit, juice and yogurt questions with fruit juice, eggs and
            // bread.
            55 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                        FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", required = true, iconRes = CommonR.drawable.ic_field_quantity, initialValue = 1.toString(), hintCode = null),
                        FormField(FormFieldType.LONG_TEXT, "form_what_warm_drink", required = true, iconRes = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_fruit_juice", required = true, iconRes = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_how_eggs", required = true, iconRes = R.drawable.ic_field_eggs),
                        FormField(FormFieldType.LONG_TEXT, "form_what_bread", required = true, iconRes = R.drawable.ic_field_food)
                ), submitLabel)

            // Ordinal 55 without the eggs question.
            56 ->
                Form(namePhoneEmailRoomLazy.value + listOf(
                        FormField(FormFieldType.QUANTITY(1, Int.MAX_VALUE), "Label_wdaa_quantity", required = true, iconRes = CommonR.drawable.ic_field_quantity, initialValue = 1.toString(), hintCode = null),
                        FormField(FormFieldType.LONG_TEXT, "form_what_warm_drink", required = true, iconRes = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_fruit_juice", required = true, iconRes = R.drawable.ic_field_drink),
                        FormField(FormFieldType.LONG_TEXT, "form_what_bread", required = true, iconRes = R.drawable.ic_field_food)
                ), submitLabel)

            // Checkbox option codes are passed through t before they reach CHECKBOX, in the listed
            // order. The checkbox takes the FormField default for required, while the description
            // must be filled.
            58 ->
                Form(listOfNotNull(
                        FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                        if (AppObservables.build.isGP && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = false, iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                        FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                        FormField(FormFieldType.CHECKBOX(listOf("form_iron_board", "form_kettle", "form_hk_service", "form_laundry_pick_up").map { t(it) }), "form_housekeeping_label", iconRes = R.drawable.ic_field_general),
                        FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = true, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Same shape as ordinal 58, with maintenance options in place of housekeeping ones.
            59 ->
                Form(listOfNotNull(
                        FormField(FormFieldType.NAME, "Label_wdaa_form_name", required = true, iconRes = CommonR.drawable.ic_field_name, initialValue = initialUserData.name, hintCode = null),
                        if (AppObservables.build.isGP && initialUserData.phone == null) null else FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", required = false, iconRes = CommonR.drawable.ic_field_phone, initialValue = initialUserData.phone, hintCode = null),
                        FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", required = true, iconRes = CommonR.drawable.ic_field_key, initialValue = initialUserData.room, hintCode = null),
                        FormField(FormFieldType.CHECKBOX(listOf("form_fix_air_condition", "form_fix_lights", "form_tv_not_working", "form_bath_clogged").map { t(it) }), "form_maintenance_label", iconRes = R.drawable.ic_field_general),
                        FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_description", required = true, iconRes = R.drawable.ic_field_description, initialValue = null)
                ), submitLabel)

            // Ordinal 11 has no form here: asking for it throws IllegalStateException with this
            // message from error().
            11 -> error("This request type requires a URL.")

            else -> throw NoWhenBranchMatchedException()
        }
        // Reached only when a branch produced a Form. Any ordinal with no branch throws
        // NoWhenBranchMatchedException before this line.
        return form
    }

    /**
     * Shared constants. The three codes are label codes passed straight to FormField.
     */
    companion object {
        /**
         * Holds the simple class name of this builder. loadedEntityConfig logs under
         * EntityConfig.TAG, not this value.
         */
        val TAG: String = RequestFormBuilder::class.java.simpleName

        /**
         * Label codes for the adult and child count fields, shared by ordinals 50 and 52 so both
         * forms label their counts the same way.
         */
        val uniworldAdultCode: String = "pax_adult"
        val uniworldChildCode: String = "pax_child"

        /**
         * Equal to the plain Label_wdaa_form_date code, so the excursion date select and ordinary
         * date fields carry the same label code.
         */
        val uniworldSelectDateCode: String = "Label_wdaa_form_date"

    }
}
