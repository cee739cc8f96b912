/*
 * Describes one form input: its kind, label, hint, starting value, icon and flags. These can be
 * given ready to show, or built from translation codes and a drawable resource.
 */
package com.zalletra.forms

import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.zalletra.app.t
import com.zalletra.common.R
import kotlin.math.roundToInt

/**
 * As a data class, equality and copy cover all eight properties. The secondary constructor caps
 * the icon height at 15 dp, so a density of 1.5 gives 22.5, which rounds to a maxHeight of 23
 * pixels.
 */
data class FormField(
        val type: FormFieldType,
        val label: String?,
        val required: Boolean = true,
        val hint: String? = null,
        val initialValue: String? = null,
        val icon: Image? = null,
        val tag: String? = null,
        val capitalized: Boolean? = true
) {
    // Translates the label and hint codes, loads the icon from a drawable resource and keeps the label code as tag
    constructor (
            type: FormFieldType,
            labelCode: String?,
            required: Boolean = true,
            hintCode: String? = null,
            initialValue: String? = null,
            iconRes: Int? = R.drawable.ic_field_general,
            capitalized: Boolean? = true
    ) : this(type, labelCode?.let { t(it) }, required, hintCode?.let { t(it) }, initialValue, iconRes?.let { Image.res(it).apply { maxHeight = (15 * ImageUtils.density).roundToInt() } }, labelCode, capitalized)
}
