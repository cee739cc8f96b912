/*
 * Shows a vertical row with a title that can carry an icon, plus a description, a gallery, a link
 * and an arrow that reflects whether the details are open. The description, multimedia and url
 * setters each record whether they now hold content and then call setDisplaysDetails, so the arrow
 * is shown only while at least one of the three has something. setDetailsVisible shows or hides
 * the expandable container and sets the arrow's selected state, which swaps its expand and shrink
 * images. The icon, multimedia and setDetailsVisible methods return the view so calls can be
 * chained.
 */
package com.zalletra.entity

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.MSDrawable
import com.renleren.common.utils.scaleRectToFit
import com.renleren.common.utils.UIL
import com.renleren.common.utils.UrlUtils
import com.renleren.common.widgets.GalleryPlus
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.BaseApp
import com.zalletra.common.EntityTheme
import com.zalletra.ui.IconInCircle

import kotlin.math.roundToInt

class CollapsibleIconTitleImageDescription @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var title: CharSequence?
        get() = findViewById<TextView>(R.id.title_view).text
        set(title) {
            findViewById<TextView>(R.id.title_view).text = title
        }

    private var hasDesc = false

    var description: CharSequence?
        get() = findViewById<TextView>(R.id.description_view).text
        set(description) {
            // Blank text counts as no description, the same as null, and the flag is set before
            // setDisplaysDetails runs at the end of this setter.
            hasDesc = description != null && !description.isBlank()
            if(!description.isNullOrBlank()) {
                val theme: EntityTheme = BaseApp.theme()
                theme.setupBodyWithLinks(findViewById(R.id.description_view), description)
                findViewById<TextView>(R.id.description_view).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.description_view).visibility = View.GONE
            }
            setDisplaysDetails()
        }

    @JvmOverloads fun icon(url: String?, addCircle: Boolean = false): CollapsibleIconTitleImageDescription {
        // A null drawable makes icon() do nothing, so a null url leaves any earlier icon on the
        // title.
        if (url == null) return icon(null as Drawable?)
        if (addCircle) {
            return icon(IconInCircle.iconInCircle(url, 40))
        } else {
            // If the image loader gives back null, the icon stays as it was.
            return icon(UIL.getImage(url)?.let { BitmapDrawable(resources, it) })
        }
    }

    fun icon(drawable: Drawable?): CollapsibleIconTitleImageDescription {
        if (drawable != null) {
            // The target square is 32dp in pixels, for example 64 at density 2.0. The drawable's
            // intrinsic rectangle is fitted into that square, and the result becomes its bounds.
            val size = (32 * ImageUtils.density).roundToInt()
            val rect = Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            scaleRectToFit(rect, Rect(0, 0, size, size), false)
            drawable.setBounds(0, 0, rect.width(), rect.height())
            findViewById<TextView>(R.id.title_view).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
        return this
    }

    private var hasMultimedia = false

    /**
     * A null url becomes an empty list, which clears the gallery and counts as having no
     * multimedia.
     */
    fun multimedia(url: String?) = multimedia(listOfNotNull(url))

    fun multimedia(urls: Collection<String>): CollapsibleIconTitleImageDescription {
        hasMultimedia = !urls.isEmpty()
        findViewById<GalleryPlus>(R.id.gallery_plus).setupWithUrlList(urls.toList())

        setDisplaysDetails()
        return this
    }

    private var hasUrl = false

    fun url(urlParam: String?) {
        // The simplified text is only shown on screen. The click handler below still opens the
        // unmodified urlParam.
        val url = UrlUtils.simplifyUrlForDisplay(urlParam)
        hasUrl = !url.isNullOrBlank()
        val urlView = findViewById<TextView>(R.id.url_view)
        if (hasUrl) {
            urlView.visibility = View.VISIBLE

            urlView.setText(url)
            urlView.setOnClickListener {  UrlUtils.tryAll(urlView.context, urlParam) }
        } else {
            // The text and listener are cleared as well, so an earlier link can't be shown or
            // opened after the url is removed.
            urlView.visibility = View.GONE
            urlView.setText(null)
            urlView.setOnClickListener(null)
        }
        setDisplaysDetails()
    }

    init {
        this.orientation = LinearLayout.VERTICAL
        inflate(context, R.layout.facilities_item2, this)

        // The theme, title colour and arrow setup are skipped in the layout editor preview. The
        // gallery sizing below still runs there.
        if (!this.isInEditMode) {
            val theme = BaseApp.theme()
            theme.setupTitle(findViewById<TextView>(R.id.title_view))
            findViewById<TextView>(R.id.title_view).setTextColor(AppObservables.currentTheme.mainTextColor)

            // The arrow shows the expand image normally and the shrink image while selected, and
            // isOpen() sets that selected state.
            val mSDrawable = MSDrawable(context)
                    .normalRes(R.drawable.arrow_expand)
                    .selectedRes(R.drawable.arrow_shrink)
                    .build()

            findViewById<ImageView>(R.id.arrow_view).setColorFilter(BaseApp.theme().colorOverWhite())
            findViewById<ImageView>(R.id.arrow_view).setImageDrawable(mSDrawable)
        }

        val layoutWidth = resources.displayMetrics.widthPixels
        val params = findViewById<GalleryPlus>(R.id.gallery_plus).layoutParams
        params.width = layoutWidth
        // The gallery spans the full screen width. For example, 1080px wide gives floor(1080 * 3 /
        // 5) = 648px high.
        params.height =  Math.floor(params.width * 3.0 / 5).toInt() // 5/3 image ratio
        findViewById<GalleryPlus>(R.id.gallery_plus).layoutParams = params
        findViewById<GalleryPlus>(R.id.gallery_plus).galleryView.scaleUp()
        findViewById<GalleryPlus>(R.id.gallery_plus).isHideIfEmpty = true
    }

    private fun setDisplaysDetails() {
        // The arrow is shown if any one of the description, multimedia or url flags is true.
        findViewById<ImageView>(R.id.arrow_view).visibility = if(hasDesc||hasMultimedia||hasUrl) View.VISIBLE else View.GONE
    }

    fun setDetailsVisible(isOpen: Boolean): CollapsibleIconTitleImageDescription {
        // This does not check the content flags, so the container can be opened even when the
        // arrow is hidden.
        findViewById<LinearLayout>(R.id.expandable).visibility = if(isOpen) View.VISIBLE else View.GONE
        isOpen(isOpen)
        return this
    }

    private fun isOpen(isOpen: Boolean) {
        findViewById<ImageView>(R.id.arrow_view).isSelected = isOpen
    }

}
