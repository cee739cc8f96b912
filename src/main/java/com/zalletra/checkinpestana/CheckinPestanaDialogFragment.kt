package com.zalletra.checkinpestana

import com.zalletra.checkinnonius.R
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType

/**
 * One text field accepts either identifier; required defaults to true.
 */
fun membershipNumberOrEmail(required: Boolean = true, label: String = "member_ship_number_or_email", initialValue: String? = null) = FormField(FormFieldType.TEXT, label, required, null, initialValue, R.drawable.ic_field_name, false)
