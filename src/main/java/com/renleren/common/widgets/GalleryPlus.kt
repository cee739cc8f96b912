package com.renleren.common.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.renleren.common.utils.UIL

/**
 * An image gallery: a swipeable [galleryView] of the images of a list of URLs. With
 * [isHideIfEmpty] it is GONE while it has no image.
 */
class GalleryPlus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /** The pager of the images. */
    class GalleryView(context: Context) : ViewPager(context) {

        private var scaleType = ImageView.ScaleType.FIT_CENTER
        private var urls: List<String> = emptyList()
        var onImageClick: ((position: Int) -> Unit)? = null

        /** Images fill the whole page (cropped) instead of fitting in it. */
        fun scaleUp() {
            scaleType = ImageView.ScaleType.CENTER_CROP
            adapter?.notifyDataSetChanged()
        }

        fun setUrls(urls: List<String>) {
            this.urls = urls
            adapter = object : PagerAdapter() {
                override fun getCount() = this@GalleryView.urls.size
                override fun isViewFromObject(view: View, obj: Any) = view === obj
                override fun getItemPosition(obj: Any) = POSITION_NONE
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val image = ImageView(container.context)
                    image.scaleType = scaleType
                    image.setOnClickListener { onImageClick?.invoke(position) }
                    container.addView(image, LayoutParams())
                    UIL.displayImage(this@GalleryView.urls[position], image)
                    return image
                }
                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
            }
        }
    }

    val galleryView = GalleryView(context)

    /** Hide the gallery while it has no image. */
    var isHideIfEmpty = false
        set(value) {
            field = value
            updateVisibility()
        }

    private var urls: List<String> = emptyList()

    init {
        addView(galleryView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setHeight(height: Int) {
        val lp = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        lp.height = height
        layoutParams = lp
    }

    /** Shows the images of [urls] (blank ones are left out). */
    fun setupWithUrlList(urls: List<String?>?) {
        this.urls = urls.orEmpty().filterNotNull().filter { it.isNotBlank() }
        galleryView.setUrls(this.urls)
        updateVisibility()
    }

    /** As [setupWithUrlList]; tapping an image shows it full screen over [activity]. */
    fun setupWithZoomForUrls(urls: List<String?>?, activity: Activity) {
        setupWithUrlList(urls)
        galleryView.onImageClick = { position ->
            val zoomed = GalleryView(activity).apply {
                setBackgroundColor(Color.BLACK)
                setUrls(this@GalleryPlus.urls)
                currentItem = position
            }
            Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
                setContentView(zoomed)
                zoomed.onImageClick = { dismiss() }
            }.show()
        }
    }

    private fun updateVisibility() {
        if (isHideIfEmpty) visibility = if (urls.isEmpty()) View.GONE else View.VISIBLE
    }
}
