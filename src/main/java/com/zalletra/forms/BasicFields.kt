/*
 * Factory for ready-made FormField values for common inputs. Each method pairs a FormFieldType
 * with a label key, a required flag, optional initial data and a drawable icon, and returns a new
 * FormField on every call. Callers override only the defaults they need.
 */
package com.zalletra.forms

import com.zalletra.common.R

object BasicFields {
    /** Shorthands for the field types, so callers can write BasicFields.NAME etc. */
    val NAME: FormFieldType = FormFieldType.NAME
    val TEXT: FormFieldType = FormFieldType.TEXT
    val EMAIL: FormFieldType = FormFieldType.EMAIL
    val PASSWORD: FormFieldType = FormFieldType.PASSWORD

    /** The icons the basic fields below use, for forms that build their own fields. */
    val defaultNameIcon: Int = R.drawable.ic_field_name
    val defaultEmailIcon: Int = R.drawable.ic_field_email
    val defaultPhoneIcon: Int = R.drawable.ic_field_phone
    /**
     * roomNumber and numericRoomNumber use this same key icon, but the factories below pass
     * R.drawable directly rather than reading these values.
     */
    val iconKey: Int = R.drawable.ic_field_key

    /**
     * firstName and lastName differ only in their default label; both use NAME type and the name
     * icon.
     */
    fun firstName(required: Boolean = true, label: String = "Label_wdaa_first_name", initialData: String? = null) = FormField(FormFieldType.NAME, label, required, null, initialData, R.drawable.ic_field_name)
    fun lastName(required: Boolean = true, label: String = "Label_wdaa_last_name", initialData: String? = null) = FormField(FormFieldType.NAME, label, required, null, initialData, R.drawable.ic_field_name)
    /**
     * Only reservation passes a seventh argument, true, to FormField; its effect is decided inside
     * FormField.
     */
    fun reservation(required: Boolean = true, label: String = "reservation_number", initialData: String? = null) = FormField(FormFieldType.TEXT, label, required, null, initialData, R.drawable.ic_field_general, true)
    /**
     * Takes no arguments, so it is always required, has no initial data and uses ANY_DATE type.
     */
    fun birthDate() = FormField(FormFieldType.ANY_DATE, "Label_wdaa_birth_date", true, null, null, R.drawable.ic_field_birth)

    fun phone(required: Boolean = true, label: String = "Label_wdaa_form_phone_number", initialData: String? = null) = FormField(FormFieldType.PHONE, label, required, null, initialData, R.drawable.ic_field_phone)
    fun roomNumber(required: Boolean = true, label: String = "Label_wdaa_form_room_number", initialData: String? = null) = FormField(FormFieldType.ROOM_NUMBER, label, required, null, initialData, R.drawable.ic_field_key)
    /**
     * Same label and key icon as roomNumber, but with NUMBER type instead of ROOM_NUMBER.
     */
    fun numericRoomNumber(required: Boolean = true, label: String = "Label_wdaa_form_room_number", initialData: String? = null) = FormField(FormFieldType.NUMBER, label, required, null, initialData, R.drawable.ic_field_key)
    /**
     * name and email fix their labels, so only required and initial data can be changed.
     */
    fun name(required: Boolean = true, initialData: String? = null) = FormField(FormFieldType.NAME, "Label_wdaa_form_name", required, null, initialData, R.drawable.ic_field_name)
    fun email(required: Boolean = true, initialData: String? = null) = FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required, null, initialData, R.drawable.ic_field_email)
}
