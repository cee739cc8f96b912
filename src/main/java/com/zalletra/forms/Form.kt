/*
 * Holds the ordered fields of a form and the label for its submit button.
 */
package com.zalletra.forms

data class Form(val fields: List<FormField>, val submitLabel: String)
