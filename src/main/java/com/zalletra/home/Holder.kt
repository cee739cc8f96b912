/*
 * List-item view holder for home menu entries, which also acts as an image loading listener for
 * the header icon. The constructor finds the child views, applies the theme's text colour and
 * fonts, and stores itself as the view group's tag. setup fills in the name, background image and
 * header text. When a loaded image's URI matches headerIconUrl, onLoadingComplete scales the
 * bitmap into a square icon, tints it and places it to the left of the header text.
 */
package com.zalletra.home

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageLoadingErrorLogger
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.renleren.common.utils.scaleRectToFit
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import kotlin.math.roundToInt

class Holder(viewGroup: ViewGroup) : SimpleImageLoadingListener() {

    companion object {
        /**
         * Converts 15 density-independent units to pixels, so at density 2.0 this gives 30 px.
         */
        internal val HEADER_ICON_SIZE = (0 + 15 * ImageUtils.density).roundToInt()
        private val TAG = Holder::class.java.simpleName
    }

    lateinit var name: TextView
    lateinit var header: TextView
    lateinit var background: ImageView
    lateinit var selectorView: View
    private var headerIconUrl: String? = null

    init {
        name = viewGroup.findViewById(R.id.itemName)
        name.typeface = ResourcesCompat.getFont(name.context, R.font.opensansregular)
        name.setTextColor(AppObservables.currentTheme.mainTextColor)
        background = viewGroup.findViewById(R.id.background_view)
        selectorView = viewGroup.findViewById(R.id.selectorView)
        header = viewGroup.findViewById(R.id.header)
        header.setTextColor(AppObservables.currentTheme.mainTextColor)
        // Replaces only the bottom padding with 10 units scaled by density, leaving the other
        // three sides as the layout set them.
        header.setPadding(header.paddingLeft, header.paddingTop, header.paddingRight, (10 * ImageUtils.density).roundToInt())
        header.typeface = ResourcesCompat.getFont(header.context, R.font.opensansbold)

        // Lets whoever holds the view group get this holder back through getTag.
        viewGroup.setTag(this)
    }

    private fun setHeader(headerText: String?) {
        // A blank header hides the header view and clears the stored icon URL, so a later image
        // load no longer matches it.
        if (headerText.isNullOrBlank()) {
            header.visibility = View.GONE
            headerIconUrl = null
        } else {
            header.visibility = View.VISIBLE
            header.text = headerText
        }
    }

    /**
     * Only a URI equal to headerIconUrl changes the header, so loads for any other URI are
     * ignored.
     */
    override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Bitmap) {
        if (CodeUtils.equals(headerIconUrl, imageUri)) {
            val resources = header.getResources()
            val d = BitmapDrawable(resources, loadedImage)
            val iconSize = HEADER_ICON_SIZE
            // scale the icon's intrinsic size to fit a square of iconSize
            val rect = Rect(0, 0, d.intrinsicWidth, d.intrinsicHeight)
            scaleRectToFit(rect, Rect(0, 0, iconSize, iconSize), false)
            // setCompoundDrawables uses the drawable's current bounds, which is why they are set
            // here to the scaled size.
            d.setBounds(0, 0, rect.width(), rect.height())
            // SRC_ATOP keeps the icon's alpha shape but fills it with the theme's text colour.
            d.setColorFilter(AppObservables.currentTheme.mainTextColor, PorterDuff.Mode.SRC_ATOP)
            header.setCompoundDrawables(d, null, null, null)
        }
    }

    override fun onLoadingFailed(imageUri: String, view: View?, failReason: FailReason) {
        ImageLoadingErrorLogger.log(TAG, imageUri, failReason)
    }

    fun setup(item: HomeMenuItem) {
        name.text = item.name
        // Background order is image URL first, then a non-zero resource id, and otherwise the
        // previous image is cleared.
        if (item.imageUrl != null) {
            UIL.displayImage(item.imageUrl, background)
        } else if (item.imageRes != null && item.imageRes != 0) {
            background.setImageResource(item.imageRes!!)
        } else {
            background.setImageDrawable(null)
        }
        setHeader(item.headerText)
    }
}
