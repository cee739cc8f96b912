/*
 * Fills a recycled TextView with one hotel: the name, an optional distance on a smaller last line,
 * and a rounded image that Glide loads into the top compound-drawable slot. bind resets the
 * styling each time, because the view may be reused, and then sets the name. The distance is
 * appended at once if the view already has a layout, and otherwise after the next layout pass.
 * bindCount ties that delayed work to the bind that scheduled it.
 */
package com.zalletra.home.v2

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.AutoSizeableTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.zalletra.CompoundDrawableTarget
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.GlideApp
import com.zalletra.app.GlideRequests
import com.zalletra.load
import com.zalletra.newGroupMembers.Objects.HotelItem
import kotlin.math.roundToInt

class HotelItemVH(val view: TextView, private val imgW: Int, private val imgH: Int) : RecyclerView.ViewHolder(view) {

    private val glide: GlideRequests by lazy { GlideApp.with(view.context as Activity) }
    private val placeholderDrawable = ColorDrawable(0).apply { setBounds(0, 0, imgW, imgH) }
    private val imageTarget: CompoundDrawableTarget by lazy {
        CompoundDrawableTarget(view, CompoundDrawableTarget.Placement.TOP)
    }

    /**
     * Incremented on every bind; a deferred distance append runs only if no newer bind has
     * happened since, so a recycled holder never shows a stale distance.
     */
    private var bindCount = 0

    fun bind(item: HotelItem) {
        val token = ++bindCount
        view.setTextColor(Color.BLACK)
        view.transformationMethod = null

        run {
            if (view !is AutoSizeableTextView) {
                throw IllegalStateException("TextView is not AutoSizeableTextView. Try using AppCompatTextView instead.")
            }

            // Auto-size is switched off so that the fixed 14 sp size set next is kept.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(view, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        }

        view.setTextSize(14f)
        view.setLineSpacing(0f, 0.9f)
        view.ellipsize = TextUtils.TruncateAt.END
        view.typeface = ResourcesCompat.getFont(view.context, R.font.opensansregular)

        val distance = item.distance
        view.text = item.name
        // Adds the distance under the name. If the name wraps past two lines, it is cut at
        // getLineEnd(1), the end of the second line, and its last three characters become dots.
        fun appendDistance() {
            val originalText = view.text
            val text = if (view.lineCount > 2) removeLastLineIfNeeded(view) else originalText

            view.text = ""
            val builder = SpannableStringBuilder()
            builder.append(text).append("\n")
            // Kotlin evaluates arguments left to right, so the start index is read before the
            // distance is appended and the end index after it; the 0.8 span covers exactly the
            // distance text.
            builder.setSpan(
                    RelativeSizeSpan(0.8f),
                    builder.length,
                    (builder.append(distance)).length,
                    SPAN_INCLUSIVE_EXCLUSIVE)
            view.text = SpannedString(builder)
        }
        // Line counts need a layout. Without one, the append waits for a layout change and then a
        // post, and the token is checked at both steps in case a rebind happens in between.
        if (distance.isNotEmpty()) {
            if (view.layout != null) {
                appendDistance()
            } else {
                // Line count is only known once the view has been laid out.
                CodeUtils.runOnceOnLayoutChange(view) { v ->
                    if (bindCount == token) v.post { if (bindCount == token) appendDistance() }
                }
            }
        }

        // The placeholder replaces any image left from a previous bind and reserves imgW by imgH
        // until Glide delivers the new image.
        view.setCompoundDrawables(null, placeholderDrawable, null, null)
        glide.load(item.imageUrl, imgW, imgH, roundCorners = (5 * ImageUtils.density).roundToInt())
                .into(imageTarget)

        view.setOnClickListener {
            BaseApp.setNewMemberAndSync(item.entity!!, view.context)
        }
    }

    private fun removeLastLineIfNeeded(locationView: TextView): String {
        return replaceLastThreeCharsWithDots(locationView.text.subSequence(0, locationView.layout.getLineEnd(1)).toString())
    }

    /**
     * Needs at least three characters; for example, "Seaside Inn" becomes "Seaside ...".
     */
    private fun replaceLastThreeCharsWithDots(locationName: String): String {
        val s = locationName.substring(0, locationName.length - 3)
        return s + "..."
    }
}
