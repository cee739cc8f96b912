/*
 * Shows a small centred label with a rounded background. Normally the label text comes from
 * Localization and the colours from the current theme: the text uses the theme background colour
 * on a fill in the theme main colour. In the layout editor (isInEditMode), it instead uses fixed
 * text with black text on white.
 */
package com.zalletra.places

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.app.AppObservables
import pt.beware.common.Localization
import kotlin.math.roundToInt

class BookIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        // The horizontal padding is 5 dp, for example 15 px at density 3. There is no vertical
        // padding.
        val hor = (5 * ImageUtils.density).roundToInt()
        setPadding(hor, 0, hor, 0)
        typeface = ResourcesCompat.getFont(this.context, R.font.opensansregular)
        textSize = 12f
        if (isInEditMode) {
            text = "Book"
            // The corner radius is 3 dp converted to pixels, the same as in the themed branch.
            background = ShapeUtils.makeRoundRectDrawable((3 * ImageUtils.density).roundToInt(), 0xffffffff.toInt())
            setTextColor(0xff000000.toInt())
        } else {
            text = Localization.tf("Label_wdaa_request_book", "Book")
            setTextColor(AppObservables.currentTheme.bgColor)
            background = ShapeUtils.makeRoundRectDrawable((3 * ImageUtils.density).roundToInt(), AppObservables.currentTheme.mainColor)
        }
    }
}
