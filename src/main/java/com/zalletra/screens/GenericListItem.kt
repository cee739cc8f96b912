/*
 * Vertical white list row that inflates its layout, applies the app theme to its title and URL
 * views, and offers setters to fill or hide a title, body text, URL, image gallery and booking
 * button. Child views come from Kotlin synthetic accessors on the inflated layout, so init
 * inflates before touching any of them.
 */
package com.zalletra.screens

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.ViewUtils
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.BaseApp
import com.zalletra.requests.BookingUiHelper
import kotlinx.android.synthetic.main.generic_list_item.view.*
import pt.beware.RouteCore.Requestable

/**
 * List item with a title, a body text, an url, an image gallery and a booking button.
 */
class GenericListItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.generic_list_item, this, true)
        orientation = LinearLayout.VERTICAL
        val theme = BaseApp.theme()
        // Here title is the synthetic title view, since the class has no property of that name.
        theme.setupTitle(title)
        url_view.setTextColor(AppObservables.currentTheme.mainTextColor)

        setBackgroundColor(Color.WHITE)
        gallery_view.galleryView.scaleUp()

        // Gives the row full parent width and height that wraps its content.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    fun setTitle(title: String?) {
        // this.title is the synthetic view; the bare title is the String parameter shadowing it.
        ViewUtils.setVisibleText(this.title, title)
    }

    fun setText(text: String?, linkClickListener: ((String) -> Unit)? = null) {

        // Null, empty or whitespace-only text hides the body view. Other text first makes the view
        // visible again, then hands it to the theme together with the optional link click
        // callback.
        if (text == null || text.isBlank()) {
            this.text.setGone(true)
        } else {
            this.text.visibility = View.VISIBLE
            BaseApp.theme().setupBodyWithLinks(this.text, text, linkClickListener)
        }
    }

    fun setUrl(url: String?) {
        ViewUtils.setUrlOrHideView(this.url_view, url)
    }

    fun setImage(image: String?) {
        // Wraps a single URL into a one-element list so setImages handles both cases; a null URL
        // becomes a null list and hides the gallery.
        setImages(if (image == null) null else listOf<String>(image))
    }

    fun setImages(images: List<String>?) {
        if (images != null && images.isNotEmpty()) {

            // The context is cast to Activity, so this view must be created with an Activity
            // context or the cast throws ClassCastException.
            gallery_view.setupWithZoomForUrls(images, context as Activity)
            gallery_view.visibility = View.VISIBLE

        } else {
            gallery_view.setGone(true)
        }
    }

    fun setBookable(content: Requestable, label: String) {
        val button = book_btn

        // Theme colors are applied before the helper wires the button to the content and label.
        BaseApp.theme().setColorsOnButtonOverWhite(button)

        button.visibility = View.VISIBLE
        BookingUiHelper(context).initBookingButton(button, content, label)
    }


}
