/*
 * A vertical block showing a title, an optional image and body text with links. The constructor
 * sets the top padding, inflates the layout into this view and gives each inflated child the
 * activity horizontal margin. bind fills the content and can be called again on the same view.
 */
package com.zalletra.collections

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renleren.common.extensions.setGone
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.app.BaseApp

import kotlin.math.roundToInt

class TitleImageDescription @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val hMargin = context.resources.getDimensionPixelOffset(R.dimen.activity_horizontal_margin)

    init {
        orientation = VERTICAL

        // The top padding is 20 dp converted to pixels, so a density of 2.0 gives 40 px; the other
        // sides keep their padding.
        val p = (20 * ImageUtils.density).roundToInt()
        setPadding(paddingLeft, p, paddingRight, paddingBottom)

        LayoutInflater.from(context).inflate(R.layout.title_rounded_image_description, this, true)

        // All children come from the inflation above, so the cast to LinearLayout params holds and
        // each one gets the side margins.
        for (i in 0 until childCount) {
            with(getChildAt(i).layoutParams as LinearLayout.LayoutParams) {
                leftMargin = hMargin
                rightMargin = hMargin
            }
        }

        findViewById<TextView>(R.id.title).also { BaseApp.theme().setupTitle(it) }
    }

    fun bind(title: String, imageUrl: String?, body: String) {
        findViewById<TextView>(R.id.title).text = title

        when (imageUrl) {
            // A null URL hides the image; any other value shows it and starts the load.
            null -> findViewById<ImageView>(R.id.image).setGone(true)
            else -> {
                // Visibility is reset here because an earlier bind with a null URL may have hidden
                // the image.
                findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                UIL.displayImage(imageUrl, findViewById<ImageView>(R.id.image))
            }
        }

        BaseApp.theme().setupBodyWithLinks(findViewById<TextView>(R.id.text), body)
    }
}
