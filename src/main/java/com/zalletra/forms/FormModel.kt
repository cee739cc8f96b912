/*
 * Builds FormField instances through one top-level function per field kind. Each function pairs a
 * FormFieldType with a label code, a required flag, an optional hint and initial value, and a
 * default icon from R.drawable. Callers override only the arguments they need and get the
 * FormField back unchanged. The functions hold no state and can be called in any order. The
 * parameterized kinds (quantity, QR reader and select) carry their extra data inside the
 * FormFieldType value rather than as extra FormField arguments.
 */
package com.zalletra.forms

import com.zalletra.app.t
import com.zalletra.common.R
import io.reactivex.subjects.PublishSubject

/**
 * This is the only builder whose labelCode has a default, so passwordField() with no arguments
 * yields a required password field labelled by the form_password code, with the key icon.
 */
fun passwordField(
    labelCode: String? = "form_password",
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_key
) =
    FormField(FormFieldType.PASSWORD, labelCode, required, hint, initialValue, iconRes)

/**
 * This is the only builder that passes a seventh FormField argument. capitalized defaults to true
 * and can be set to false or null, while every other builder stops at iconRes and leaves that
 * argument to FormField.
 */
fun textField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general,
    capitalized: Boolean? = true
) =
    FormField(FormFieldType.TEXT, labelCode, required, hint, initialValue, iconRes, capitalized)

fun longTextField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(FormFieldType.LONG_TEXT, labelCode, required, hint, initialValue, iconRes)

fun numberField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(FormFieldType.NUMBER, labelCode, required, hint, initialValue, iconRes)

/**
 * min and max are stored in the QUANTITY type. initialValue is declared after min so its default
 * can read it: quantityField("qty", min = 2) starts at "2", and with no min given the field starts
 * at "0". Unlike the other builders, initialValue here is a non-null String.
 */
fun quantityField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    iconRes: Int? = R.drawable.ic_field_quantity,
    min: Int = 0,
    max: Int = 99,
    initialValue: String = min.toString()
) =
    FormField(
        FormFieldType.QUANTITY(min, max),
        labelCode,
        required,
        hint,
        initialValue,
        iconRes
    )

/**
 * Produces a TABLE_NUMBER field. key, the subject passed as variableToTrack, and the result of
 * t(buttonLabelCode) are held by the type, while fieldLabelCode becomes the field's own label.
 */
fun qrReaderField(
    key: String,
    variableToTrack: PublishSubject<String>,
    fieldLabelCode: String?,
    buttonLabelCode: String,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = "",
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(
        FormFieldType.TABLE_NUMBER(key, variableToTrack, t(buttonLabelCode)),
        fieldLabelCode,
        required,
        hint,
        initialValue,
        iconRes
    )

fun nameField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_name
) =
    FormField(FormFieldType.NAME, labelCode, required, hint, initialValue, iconRes)

fun roomNumberField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_key
) =
    FormField(FormFieldType.ROOM_NUMBER, labelCode, required, hint, initialValue, iconRes)

fun phoneField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(FormFieldType.PHONE, labelCode, required, hint, initialValue, iconRes)

fun emailField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_email
) =
    FormField(FormFieldType.EMAIL, labelCode, required, hint, initialValue, iconRes)

fun countryField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_country
) =
    FormField(FormFieldType.COUNTRY, labelCode, required, hint, initialValue, iconRes)

/**
 * anyDateField, startDateField, endDateField and dateField share one signature and icon default
 * and differ only in the type tag (ANY_DATE, START_DATE, END_DATE or DATE). Any difference in
 * behaviour therefore comes from code that reads that tag.
 */
fun anyDateField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(FormFieldType.ANY_DATE, labelCode, required, hint, initialValue, iconRes)

fun startDateField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(FormFieldType.START_DATE, labelCode, required, hint, initialValue, iconRes)

fun endDateField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(FormFieldType.END_DATE, labelCode, required, hint, initialValue, iconRes)

fun timeField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(FormFieldType.TIME, labelCode, required, hint, initialValue, iconRes)

fun ccExpirationField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(FormFieldType.CC_EXPIRATION, labelCode, required, hint, initialValue, iconRes)

fun urlField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(FormFieldType.URL, labelCode, required, hint, initialValue, iconRes)

fun dateField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(FormFieldType.DATE, labelCode, required, hint, initialValue, iconRes)

fun ratingField(
    labelCode: String?,
    required: Boolean = true,
    hint: String? = null,
    initialValue: String? = null,
    iconRes: Int? = R.drawable.ic_field_general
) =
    FormField(FormFieldType.RATING, labelCode, required, hint, initialValue, iconRes)

/**
 * Passes initialValue by name and sets no required, hint or icon, so those take FormField's own
 * defaults. initialValue has no default here and must be given, even if only as null.
 */
fun selectField(
    labelCode: String?,
    options: List<Any>,
    initialValue: String?
) =
    FormField(FormFieldType.SELECT(options), labelCode, initialValue = initialValue)
