/*
 * Pairs a form field with its row container and input view.
 */
package com.zalletra.forms

import android.view.ViewGroup

data class FormFieldWithViews(val formField: FormField, val row: ViewGroup, val fieldView: FormFieldInterface<*>)
