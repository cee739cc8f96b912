/*
 * Binds news items to RecyclerView rows that show a title, a localized date, an optional image and
 * the source. Tapping a row opens NewsDetailsActivity with the whole item list and the tapped
 * position, so that screen can page through every item starting from the one tapped.
 */
package com.zalletra.news.Adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bumptech.glide.Priority
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.renleren.common.extensions.FormatterCache
import com.renleren.common.utils.ImageUtils
import com.zalletra.app.GlideApp
import com.zalletra.news.NewsDetailsActivity
import com.zalletra.news.Objects.NewsObject
import com.zalletra.news.R

import java.io.Serializable
import java.util.Locale

import kotlin.math.roundToInt

import org.threeten.bp.ZoneId

/**
 * items is read for binding and is also sent whole as the payload of the details Intent.
 */
class NewsAdapter(val items: List<NewsObject>, val context: Context):
    androidx.recyclerview.widget.RecyclerView.Adapter<NewsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val tv_title_news = view.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_title_news)
        val iv_img_news = view.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.iv_img_news)
        val tv_date_news = view.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_date_news)
        val tv_source_news = view.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_source_news)
        val ll_item_parent_layout = view.findViewById<LinearLayout>(R.id.ll_item_parent_layout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.news_item, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val newsItem = items[position]
        holder.tv_title_news.text = newsItem.title
        // The stored date is moved to the device's time zone and formatted in the default locale's
        // medium date style; a null date leaves the text null, so the view shows nothing.
        holder.tv_date_news.text = newsItem.date?.atZoneSameInstant(ZoneId.systemDefault())
            ?.format(FormatterCache.get(Locale.getDefault(), FormatterCache.Style.MediumDate))
        // newspaper_image must not be null, or !! throws, and an empty string hides the image.
        // Visibility is set in both branches because a recycled holder may still show a previous
        // row's image.
        if (newsItem.newspaper_image!!.isNotEmpty()){
            holder.iv_img_news.visibility = View.VISIBLE
            // The corner radius is 5 times ImageUtils.density, rounded. For example, 2.75
            // gives 13.75, which rounds to 14.
            GlideApp
                .with(context)
                .load(newsItem.newspaper_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE)
                .dontTransform()
                .transform(MultiTransformation(CenterCrop(), RoundedCorners((5 * ImageUtils.density).roundToInt())))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.iv_img_news)
        }else holder.iv_img_news.visibility = View.GONE

        holder.tv_source_news.text = newsItem.getSource()
        // The listener is set again on each bind and captures that bind's position, which is sent
        // as POSITION.
        holder.ll_item_parent_layout.setOnClickListener {
            // The cast needs the list's runtime class to implement Serializable; otherwise the tap
            // throws ClassCastException.
            context.startActivity(Intent(context, NewsDetailsActivity::class.java)
                .putExtra("NEWS", items as Serializable)
                .putExtra("POSITION", position)
            )
        }
    }

}
