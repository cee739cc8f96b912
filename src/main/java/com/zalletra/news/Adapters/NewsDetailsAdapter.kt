/*
 * Builds ViewPager pages that show one news item each, with its title, description, date, body
 * text, optional image and an underlined source line that opens the item's link. instantiateItem
 * inflates and fills a page, adds it to the container and returns the page view itself as the page
 * key. isViewFromObject and destroyItem both rely on that key being the view.
 */
package com.zalletra.news.Adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Priority
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.renleren.common.extensions.FormatterCache
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.ViewUtils
import com.zalletra.app.GlideApp
import com.zalletra.app.t
import com.zalletra.news.Objects.NewsObject
import com.zalletra.news.R

import java.util.Locale

import kotlin.math.roundToInt

import org.threeten.bp.ZoneId

class NewsDetailsAdapter(val NewsList: List<NewsObject>, val context: Context): PagerAdapter() {

    /**
     * A reference comparison is enough because instantiateItem returns the page view itself as its
     * key.
     */
    override fun isViewFromObject(v: View, obj: Any): Boolean {
        return v === obj as View
    }

    override fun getCount(): Int {
        return NewsList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val newObject = NewsList[position]
        // The view is inflated without being attached and is added to the container further down,
        // once all its fields are filled.
        val pageView = LayoutInflater.from(container.context).inflate(R.layout.news_details_item, container, false)

        val tv_title_news = pageView.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_title_news)
        val tv_text_news = pageView.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_text_news)
        val iv_img_news = pageView.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.iv_img_news)
        val tv_date_news = pageView.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_date_news)
        val tv_font_news = pageView.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_font_news)
        val tv_description_news = pageView.findViewById<AppCompatTextView>(R.id.tv_description_news)

        tv_title_news.text = newObject.title
        ViewUtils.setVisibleText(tv_description_news, newObject.getRelevantDescription())
        // The date is moved to the device's time zone and shown in the default locale's medium
        // date style; a null date leaves the view empty.
        tv_date_news.text = newObject.date?.atZoneSameInstant(ZoneId.systemDefault())
            ?.format(FormatterCache.get(Locale.getDefault(), FormatterCache.Style.MediumDate))
        tv_text_news.text = newObject.newspaper_text
        // The source name is wrapped in <u> tags, so HtmlCompat renders it underlined after the
        // t("Source") label and a colon.
        val sourceHtml = "${t("Source")}: <u>${newObject.getSource()}</u>"
        tv_font_news.text = HtmlCompat.fromHtml(sourceHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // newspaper_image must not be null, or !! throws; an empty string hides the image view.
        if (newObject.newspaper_image!!.isNotEmpty()) {
            iv_img_news.visibility = View.VISIBLE
            GlideApp
                .with(context)
                .load(newObject.newspaper_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE)
                .dontTransform()
                .transform(MultiTransformation(CenterCrop(), RoundedCorners((5 * ImageUtils.density).roundToInt())))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(iv_img_news)
        } else iv_img_news.visibility = View.GONE

        // Tapping the source line sends an ACTION_VIEW intent for the item's link, so the system
        // chooses an app to open it.
        tv_font_news.setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(newObject.link)))
        }

        // Without this addView the page would not appear; the returned view is later passed back
        // to destroyItem, which removes it.
        container.addView(pageView)
        return pageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
