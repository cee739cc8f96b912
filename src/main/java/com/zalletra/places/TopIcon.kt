/*
 * A centred text badge that marks a point as top. All setup happens at construction: a 15 dp
 * generic category icon on the left, the theme's colour for text over images, a 14 sp regular
 * font, and a localized label with its first letter capitalized.
 */
package com.zalletra.places

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.app.BaseApp

import kotlin.math.roundToInt

import pt.beware.common.Localization

class TopIcon(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        val icon = Image.icon(R.drawable.cat_genericos)
        val size = (15 * ImageUtils.density).roundToInt()
        icon.crop = false
        icon.maxWidth = size
        icon.maxHeight = size
        icon.crop = true
        icon.clipPathForCrop = null
        icon.placeOn(this, CompoundPlacement.LEFT)

        setTextColor(if (isInEditMode) -0x1 else BaseApp.theme().colorOverImage())
        typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        setTextSize(14f)

        // Localization and the theme need the running app, so the editor preview shows literal
        // text and gets no icon padding.
        if (isInEditMode) {
            text = "Top"
        } else {
            val topString = Localization.tf("Label_wdaa_contents_top", "Top")
            text = topString.capitalize()
            // A 5 dp gap sits between the icon and the text. At density 2.0 this is 10 px.
            val paddingPx = (5 * ImageUtils.density).roundToInt()
            compoundDrawablePadding = paddingPx
        }
    }
}
