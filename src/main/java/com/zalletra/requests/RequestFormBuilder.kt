package com.zalletra.requests

import com.renleren.common.CFApp
import com.zalletra.QrScanVariables
import com.zalletra.R
import com.zalletra.app.EntityConfig
import com.zalletra.app.IUser
import com.zalletra.app.t
import com.zalletra.common.objects.AppStorage
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.requests.newRequests.UniworldApi
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * One small factory per form field pushes the function count past the lint limit.
 */
@Suppress("TooManyFunctions")
class RequestFormBuilder(private val initialUserData: IUser) : KoinComponent {
    companion object {
        val TAG: String = RequestFormBuilder::class.java.simpleName

        val uniworldAdultCode = "pax_adult"
        val uniworldChildCode = "pax_child"
        val uniworldSelectDateCode = "Label_wdaa_form_date"
    }

    /**
     * Koin resolves this lazily, on first access, not at construction.
     */
    private val uniworldApi by inject<UniworldApi>()

    private val appStorage = AppStorage.getInstance(CFApp.storedContext)
    private val entityId = EntityConfig.getEntityId()?.toInt()
    /**
     * Both values are read once, when the builder is constructed, so later writes to storage are
     * not seen by this instance. Keys are the type's simple class name scoped by entityId, which
     * is null when EntityConfig has no entity id.
     */
    private val storageTableNumber = appStorage.getAsString(FormFieldType.TABLE_NUMBER::class.java.simpleName, entityId)
    private val storageOtherClients = appStorage.getAsString(FormFieldType.OTHER_CLIENTS::class.java.simpleName, entityId)

    private fun name(required: Boolean = true) = FormField(FormFieldType.NAME, "Label_wdaa_form_name", required, null, initialUserData.name, com.zalletra.common.R.drawable.ic_field_name)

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

    private fun otherClients(required: Boolean = false, label: String = "Label_wdaa_form_description", initialValue: String? = null) = FormField(FormFieldType.OTHER_CLIENTS, label, required, initialValue = initialValue, icon = R.drawable.ic_field_description)

    private fun email(required: Boolean = true) = FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required, null, initialUserData.email, com.zalletra.common.R.drawable.ic_field_email)

    /**
     * Uses the same EMAIL type and is prefilled with the same email as email(), so both start out
     * equal.
     */
    private fun emailConfirmation() = FormField(FormFieldType.EMAIL, "Label_wdaa_email_confirmation", initialValue = initialUserData.email, icon = R.drawable.ic_field_email)

    private fun phone(required: Boolean = true, label: String = "Label_wdaa_form_phone_number") = FormField(FormFieldType.PHONE, label, required, null, initialUserData.phone, com.zalletra.common.R.drawable.ic_field_phone)

    /**
     * The initial value defaults to the user's room but can be overridden, including with null.
     */
    private fun roomNumber(required: Boolean = true, label: String = "Label_wdaa_form_room_number", initialValue: String? = initialUserData.room) = FormField(FormFieldType.ROOM_NUMBER, label, required, null, initialValue, com.zalletra.common.R.drawable.ic_field_key)

    /**
     * The initial value is min as text, for example "0" with the defaults. max defaults to
     * Int.MAX_VALUE, so the quantity has no practical upper bound.
     */
    private fun pax(required: Boolean = true, label: String = "Label_wdaa_form_number_persons", max: Int = Int.MAX_VALUE, min: Int = 0) = FormField(FormFieldType.QUANTITY(min, max), label, required, null, min.toString(), R.drawable.ic_field_pax)

    private fun activity(required: Boolean = true) = FormField(FormFieldType.TEXT, "Label_wdaa_request_activity", required, icon = R.drawable.ic_field_outdoor)

    private fun deliveryHour(required: Boolean = true) = FormField(FormFieldType.TIME, "Label_wdaa_request_delivery_hour", required, icon = R.drawable.ic_field_time)

    private fun date(required: Boolean = true) = FormField(FormFieldType.DATE, "Label_wdaa_form_date", required, icon = R.drawable.ic_field_date)

    private fun expiryDate(required: Boolean = true) = FormField(FormFieldType.DATE, "Expiry_date", required, icon = R.drawable.ic_field_date)

    private fun startDate(required: Boolean = true) = FormField(FormFieldType.START_DATE, "Label_wdaa_form_start_date", required, icon = R.drawable.ic_field_date)

    private fun endDate(required: Boolean = true) = FormField(FormFieldType.END_DATE, "Label_wdaa_form_end_date", required, icon = R.drawable.ic_field_date)

    private fun hour(label: String = "Label_wdaa_form_hour", required: Boolean = true) = FormField(FormFieldType.TIME, label, required, icon = R.drawable.ic_field_time)

    private fun airline(required: Boolean = true) = FormField(FormFieldType.TEXT, "Label_wdaa_form_airline", required, icon = R.drawable.ic_field_plane)

    private fun luggage(required: Boolean = true) = FormField(FormFieldType.TEXT, "Label_wdaa_form_luggage", required, icon = R.drawable.ic_field_luggage)

    private fun civilId(required: Boolean = true) = FormField(FormFieldType.TEXT, "Label_wdaa_form_civil_id", required, icon = R.drawable.ic_field_card)

    private fun flightNo(required: Boolean = false) = FormField(FormFieldType.TEXT, "Label_wdaa_form_flight", required, icon = R.drawable.ic_field_plane)

    private fun carType(required: Boolean = true) = FormField(FormFieldType.TEXT, "Label_wdaa_request_type_car", required, icon = R.drawable.ic_field_car)

    /**
     * Shares the START_DATE and END_DATE types with startDate() and endDate(). Only the label
     * differs.
     */
    private fun pickupDate(required: Boolean = true) = FormField(FormFieldType.START_DATE, "Label_wdaa_request_pick_up_date", required, icon = R.drawable.ic_field_date)

    private fun dropOffDate(required: Boolean = true) = FormField(FormFieldType.END_DATE, "Label_wdaa_request_drop_off_date", required, icon = R.drawable.ic_field_date)

    private fun description(required: Boolean = false, label: String = "Label_wdaa_form_description", initialValue: String? = null) = FormField(FormFieldType.LONG_TEXT,
            label, required, initialValue = initialValue, icon = R.drawable.ic_field_description)

    /**
     * Always required and never prefilled, unlike name(), which starts from initialUserData.name.
     */
    private fun firstName(label: String = "Label_wdaa_first_name") = FormField(FormFieldType.NAME, label, true, null, null, com.zalletra.common.R.drawable.ic_field_name)

    private fun lastName(label: String = "Label_wdaa_last_name") = FormField(FormFieldType.NAME, label, true, null, null, com.zalletra.common.R.drawable.ic_field_name)

    private fun salutation() = FormField(FormFieldType.TEXT, "Label_wdaa_salutation", icon = R.drawable.ic_field_general)

    private fun blog() = FormField(FormFieldType.URL, "Label_wdaa_blog", required = false, icon = R.drawable.ic_field_general)
}
