/*
 * Inflates a compact cell layout into itself and offers setters that fill a title, one
 * center-cropped image and a booking button from a Requestable. The image and title views are
 * looked up lazily, and init inflates the layout before it first touches the image view, so both
 * lookups find their children. Click listeners go to an inner selector view instead of the item
 * itself.
 */
package com.zalletra.screens

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renleren.common.utils.Image
import com.renleren.common.utils.ViewUtils
import com.zalletra.R
import com.zalletra.places.BookIcon
import com.zalletra.requests.BookingUiHelper
import pt.beware.RouteCore.Requestable

@Suppress("LeakingThis")
class GenericCompactListItem
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Resolved on first access, so it must not be read before the layout is inflated in init.
    internal val gallery: ImageView by lazy { findViewById<ImageView>(R.id.image) }
    internal val titleView: TextView by lazy { findViewById<TextView>(R.id.title) }

    init {
        LayoutInflater.from(context).inflate(R.layout.simple_content_cell, this, true)
        gallery.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    fun setTitle(title: String?) {
        ViewUtils.setVisibleText(titleView, title)
    }

    fun setImages(images: List<String>?) {
        val imgList = images.orEmpty()
        // Only the first URL is loaded: for ["a", "b"] just "a" is shown. A null or empty list
        // shows a plain gray drawable instead.
        if (imgList.isNotEmpty()) {
            Image.url(imgList[0]).placeOn(gallery)

        } else {
            gallery.setImageDrawable(ColorDrawable(Color.GRAY))
        }
    }

    fun setBookable(requestable: Requestable) {
        BookingUiHelper.initBookingButton(
            findViewById<BookIcon>(R.id.book_btn),
            requestable
        )
    }

    // Overridden so a listener set on the item is attached to the selector child; the LinearLayout
    // itself keeps none.
    override fun setOnClickListener(l: View.OnClickListener?) {
        findViewById<View>(R.id.selectorView).setOnClickListener(l)
    }


}
