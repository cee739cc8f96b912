package com.zalletra.requests

import com.zalletra.R
import com.zalletra.app.IUser
import com.zalletra.forms.BasicFields
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.requests.newRequests.Excursion
import org.koin.standalone.KoinComponent

class RequestFormBuilder(
        private val initialUserData: IUser
) : KoinComponent {
    private fun message(required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_request_message", required, drawable = R.drawable.ic_field_description, value = null)

    private fun additionalObs(required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_additional_obs", required, drawable = R.drawable.ic_field_description, value = null)


    /**
     * Prefilled with the room from the user data given at construction.
     */
    private fun apartment(required: Boolean = true) = FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", required, null, value = initialUserData.room, drawable = BasicFields.iconKey)
    private fun propertyAndRoom(required: Boolean = true) = FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_property_apartment", required, null, value = initialUserData.room, drawable = BasicFields.iconKey)
    /**
     * A required quantity defaults to a minimum of 1 and an optional one to 0; the field starts at
     * that minimum, so required gives "1".
     */
    private fun quantity(
            required: Boolean = false,
            label: String = "Label_wdaa_quantity",
            min: Int = if (required) 1 else 0,
            max: Int = Int.MAX_VALUE
    ): FormField =
            FormField(FormFieldType.QUANTITY(min, max), label, required, null, value = min.toString(), drawable = com.zalletra.common.R.drawable.ic_field_quantity)

    /**
     * Unlike quantity, min defaults to 0 whether or not the field is required; the field starts at
     * min as text.
     */
    private fun numberOfSeats(
            label: String = "Label_wdaa_number_seats",
            required: Boolean = true,
            max: Int = Int.MAX_VALUE,
            min: Int = 0
    ): FormField = FormField(FormFieldType.QUANTITY(min, max), label, required, null, value = min.toString(), drawable = R.drawable.ic_field_pax)

    private fun observations(required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, "label_observations", required, drawable = R.drawable.ic_field_description, value = null)

    /**
     * toString yields only the excursion's start, so anything rendering this wrapper by toString
     * shows that value.
     */
    class ExcursionForSelect(val excursion: Excursion) {
        override fun toString(): String = excursion.start

    }


    companion object {

        val TAG: String = RequestFormBuilder::class.java.simpleName
        val uniworldAdultCode: String get() = "pax_adult"
        val uniworldChildCode: String get() = "pax_child"
        val uniworldSelectDateCode: String get() = "Label_wdaa_form_date"

    }
}
