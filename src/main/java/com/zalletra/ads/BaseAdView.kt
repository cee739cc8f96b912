package com.zalletra.ads

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.renleren.common.utils.Image
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * A slideshow of the ads meant for one screen. It loads them (cache and network) when attached,
 * stays GONE while there are none, then turns a page every few seconds. Subclasses give the
 * height/width ratio and the photo of each ad they show.
 */
abstract class BaseAdView(
        context: Context,
        screen: AdScreen,
        private val onDisplay: (() -> Unit)? = null
) : ViewPager(context) {

    /** The screen whose ads are shown. */
    var screen: AdScreen = screen
        private set

    /** Height over width of the view. */
    abstract val ratioHoW: Double

    /** The photo URL of an ad for this size of view. */
    abstract val imageTransform: Ad.() -> String?

    private val disposables = CompositeDisposable()
    private var slideshow = CompositeDisposable()

    var ads: List<Ad> = emptyList()
        private set

    private val pages = object : PagerAdapter() {
        override fun getCount() = ads.size

        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val ad = ads[position]
            val imageView = ImageView(container.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setOnClickListener { onAdClicked(ad) }
            }
            ad.imageTransform()?.takeIf { it.isNotBlank() }?.let { Image.url(it).placeOn(imageView, ImageView.ScaleType.CENTER_CROP) }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        override fun getItemPosition(item: Any) = POSITION_NONE
    }

    init {
        adapter = pages
        visibility = View.GONE
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                ads.getOrNull(position)?.let { AdPrefs.get.startAd(it) }
            }
        })
    }

    /** Opens the ad's link, if it has one. */
    open fun onAdClicked(it: Ad) {
        val url = it.url?.trim()?.takeIf { url -> url.isNotEmpty() } ?: return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Loads the ads of the screen (by default the current one) and shows them; the view and its wrapper's bar stay GONE when there are none. */
    fun load(screen: AdScreen = this.screen) {
        this.screen = screen
        disposables.clear()
        disposables += AdLoader.loadCacheAndNetwork()
                .map { it.filter(screen) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BaseAdViewLoadSubscribe<AdsList>(TAG, "load"))
                .doOnDispose(BaseAdViewLoadDisposed(TAG, "load"))
                .subscribe({ show(it) }, BaseAdViewLoadError<Throwable>(TAG, "load"))
    }

    private fun show(list: List<Ad>) {
        ads = list
        pages.notifyDataSetChanged()
        visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        (parent as? AdWrapperViewGroup)?.show = list.isNotEmpty()
        if (list.isNotEmpty()) {
            AdPrefs.get.startAd(list[currentItem.coerceIn(list.indices)])
            onDisplay?.invoke()
        }
        startSlideshow()
    }

    /** Turns to the next ad every few seconds, back to the first after the last. */
    private fun startSlideshow() {
        slideshow.dispose()
        slideshow = CompositeDisposable()
        if (ads.size < 2) return
        slideshow += Observable.interval(SLIDE_SECONDS, SLIDE_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnSubscribe(BaseAdViewSlideshowSubscribe<Long>(TAG, "slideshow"))
                .subscribe({ if (ads.isNotEmpty()) setCurrentItem((currentItem + 1) % ads.size, true) },
                        BaseAdViewSlideshowError<Throwable>(TAG, "slideshow"), BaseAdViewSlideshowCompleted(TAG, "slideshow"))
    }

    /** The host shows again (e.g. resumes): the ads are loaded anew, as they may have changed. */
    fun willReappear() {
        load()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        load()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.clear()
        slideshow.dispose()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = (width * ratioHoW).roundToInt()
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    companion object {
        private val TAG: String = BaseAdView::class.java.simpleName

        private const val SLIDE_SECONDS = 5L
    }
}
