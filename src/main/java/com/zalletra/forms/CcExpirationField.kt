package com.zalletra.forms

import android.content.Context
import android.text.InputType

/** [TextField] with numeric input for a credit card expiration. */
class CcExpirationField(context: Context, override val formField: FormField) : TextField(context, formField, InputType.TYPE_CLASS_NUMBER)
