/*
 * Lays out a place header with a gallery sized from the screen width, a title, an action button
 * and a bottom bar of subtitles, all coloured from the app theme. setTitle, setPointSubtitle,
 * addSubtitle and hideButton all recompute spacing through updateHeaderMargins. That method needs
 * titleLineCount, so it does nothing until setTitle has run. setScrollStateRatio blends the header
 * colour and fades the text as the page scrolls.
 */
package com.zalletra.content

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.widgets.GalleryPlus
import com.github.ksoichiro.android.observablescrollview.ScrollUtils
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.util.setIconText
import kotlin.math.roundToInt

class PlaceHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    companion object {
        const val LAYOUT = R.layout.place_header
        const val GALLERY_ASPECT_RATIO = 0.7222222222222222

        /**
         * Lays the title out with the view's text size and typeface across the full screen width
         * minus the view's own horizontal padding. The view's actual width and its margins are
         * ignored, so the count is an estimate.
         */
        private fun getLineCount(title: CharSequence, view: TextView): Int {
            val p = Paint()
            p.textSize = view.textSize
            p.typeface = view.typeface
            val width = view.resources.displayMetrics.widthPixels -
                    (view.paddingLeft + view.paddingRight)
            val staticLayout = StaticLayout(title, TextPaint(p), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
            return staticLayout.lineCount
        }
    }

    /**
     * Zero means no title has been measured yet, and updateHeaderMargins returns early while it
     * stays zero.
     */
    private var titleLineCount = 0
    val galleryView: GalleryPlus by lazy { findViewById<GalleryPlus>(R.id.gallery)!! }
    val header: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.wrapper)!! }
    val button: ImageButton by lazy { findViewById<ImageButton>(R.id.button)!! }
    val titleView: TextView by lazy { findViewById<TextView>(R.id.title)!! }
    private val bottomBarView: ViewGroup by lazy { findViewById<ViewGroup>(R.id.bottom_bar)!! }
    private val leftTextView: TextView by lazy { findViewById<TextView>(R.id.left_text)!! }
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private var strongColor: Int = 0
    private var otherColor: Int = 0
    private var endBgColor: Int = 0
    private var subtitleColor: Int = 0
    private var startBgColor: Int = 0


    init {
        layoutInflater.inflate(LAYOUT, this, true)

        if (!isInEditMode) {
            strongColor =  if (isInEditMode) Color.RED else BaseApp.theme().colorOverWhite()
            otherColor = if (isInEditMode) Color.GREEN else BaseApp.theme().colorOverColorOverWhite()
            endBgColor = if (isInEditMode) Color.GREEN else BaseApp.theme().navBarBackgroundColor
            // Subtitles share the title colour, and the header background starts at strongColor,
            // which setScrollStateRatio later blends toward endBgColor.
            subtitleColor = otherColor
            startBgColor = strongColor

            header.setBackgroundColor(startBgColor)

            titleView.setTextColor(otherColor)
            titleView.typeface = ResourcesCompat.getFont(titleView.context, R.font.opensanssemibold)

            button.getBackground().setColorFilter(otherColor, PorterDuff.Mode.SRC_ATOP)
            button.setColorFilter(strongColor)

            leftTextView.setTextColor(subtitleColor)
            Image.icon(R.drawable.map_pin).tint(subtitleColor).placeOn(leftTextView, CompoundPlacement.LEFT)
            leftTextView.typeface = ResourcesCompat.getFont(leftTextView.context, R.font.opensanssemibold)
            // Adds 5 dp on each side, converted with ImageUtils.density, on top of the padding the
            // layout already gave.
            leftTextView.setPadding(leftTextView.paddingLeft + (5 * ImageUtils.density).roundToInt(),
                    leftTextView.paddingTop + 0,
                    leftTextView.paddingRight + (5 * ImageUtils.density).roundToInt(),
                    leftTextView.paddingBottom + 0)

            // Height is the screen width times GALLERY_ASPECT_RATIO, e.g. a 1080 px wide screen
            // gives about 780 px; toInt truncates.
            val height = (resources.displayMetrics.widthPixels * GALLERY_ASPECT_RATIO).toInt()
            galleryView.setHeight(height)
            galleryView.galleryView.scaleUp()
        }

    }

    fun setTitle(title: CharSequence) {
        // The count is measured from the argument rather than from the view, so it can be taken
        // before the text is set.
        titleLineCount = getLineCount(title, titleView)
        updateHeaderMargins()
        titleView.text = title
    }

    private fun updateHeaderMargins() {
        if (titleLineCount == 0) return

        // The base padding is 20 dp for a one-line title and 10 dp otherwise; at density 2 that is
        // 40 px or 20 px.
        val headerPadding = ((if (titleLineCount != 1) 10 else 20) * ImageUtils.density).roundToInt()

        val showRightButton = button.visibility == View.VISIBLE
        // More than one child in the bottom bar means addSubtitle has added at least one view.
        val showLeftText = leftTextView.text.isNotEmpty() || bottomBarView.childCount > 1

        // With nothing under the title, the bar is hidden and the header gets double padding at
        // top and bottom, e.g. 40 dp each for a one-line title.
        if (!showRightButton && !showLeftText) {
            bottomBarView.visibility = View.GONE
            header.setPadding(header.paddingLeft, headerPadding*2, header.paddingRight, headerPadding*2)
            (titleView.layoutParams as MarginLayoutParams).topMargin = 0
            titleView.requestLayout()
            return
        }

        if (showLeftText) {
            bottomBarView.visibility = View.VISIBLE
            val layoutParams = bottomBarView.layoutParams as LayoutParams
            // This assigns the vertical padding rather than adding to it, so repeated calls give
            // the same result.
            bottomBarView.setPadding(bottomBarView.paddingLeft, headerPadding,
                    bottomBarView.paddingRight, headerPadding)
            layoutParams.height = LayoutParams.WRAP_CONTENT
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = 0
            bottomBarView.layoutParams = layoutParams
        }

        if (showRightButton) {
            // Next to a visible button, a one-line title is pushed down 10 dp, while a multi-line
            // title gets no top margin.
            val extra = ((if (titleLineCount == 1) 10 else 0) * ImageUtils.density).roundToInt()
            (titleView.layoutParams as MarginLayoutParams).topMargin = extra
            titleView.requestLayout()
        } else {
            (titleView.layoutParams as MarginLayoutParams).topMargin = 0
            titleView.requestLayout()
        }


    }

    fun setButton(icon: Drawable, clickListener: OnClickListener?) {
        button.setImageDrawable(icon)
        button.setOnClickListener(clickListener)
    }

    fun setPointSubtitle(text: String?) {
        if (text != null) {
            leftTextView.visibility = View.VISIBLE
            leftTextView.setText(text)
            updateHeaderMargins()
        } else {
            // The null path hides the text without recomputing margins.
            leftTextView.visibility = View.GONE
            leftTextView.setText(null)
        }
    }

    fun addSubtitle(url: String?, text: String) {
        val textView = layoutInflater.inflate(R.layout.place_header_subtitle, bottomBarView, false) as TextView
        setIconText(textView, text, url, subtitleColor, R.font.opensanssemibold)
        bottomBarView.addView(textView)
        updateHeaderMargins()
    }

    fun setScrollStateRatio(ratio: Float) {
        // A NaN ratio is treated as unscrolled, giving the start colour and full opacity. A ratio
        // of 0.25 moves a quarter of the way to endBgColor and gives alpha 0.75.
        header.setBackgroundColor(ScrollUtils.mixColors(startBgColor, endBgColor, if (ratio.isNaN()) 0f else ratio))
        val alpha = if (ratio.isNaN()) 1f else 1 - ratio
        bottomBarView.alpha = alpha
        titleView.alpha = alpha
    }

    internal fun hideButton() {
        button.visibility = View.GONE
        // Margins are recomputed because the button's visibility decides the title's top margin
        // and whether the bar is hidden.
        updateHeaderMargins()
    }

}
