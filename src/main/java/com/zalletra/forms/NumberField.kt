/*
 * Text field requesting a numeric keyboard through the number input class.
 */
package com.zalletra.forms

import android.content.Context
import android.text.InputType

class NumberField(context: Context, override val formField: FormField) : TextField(context, formField, InputType.TYPE_CLASS_NUMBER)
