/*
 * Builds the horizontal row of home menu tiles, where each tile is one AppCompatTextView with an
 * image slot above its text. The constructor takes the image height as the tile height minus a
 * text band. Every created view gets a transparent top placeholder of that size, so tiles keep
 * their size before images arrive. Binding is passed to ScreenItemVH.
 */
package com.zalletra.home.v2

import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.AutoSizeableTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.home.HomeMenuItem
import kotlin.math.roundToInt

class HorizontalAdapter(val items: List<HomeMenuItem>, private val itemW: Int, private val itemH: Int, private val singleLine: Boolean = false) : RecyclerView.Adapter<ScreenItemVH>() {
    /**
     * The text band in pixels is 25 dp for one line and 40 dp for two. With density 2 and itemH
     * 300, two-line mode gives 80 px, so imgH is 220.
     */
    private val textHeight = ((if (singleLine) 25 else 40) * ImageUtils.density).roundToInt()
    private val imgH = itemH - textHeight
    /**
     * One transparent drawable is shared by all tiles; its bounds reserve the image area.
     */
    private val placeholderDrawable = ColorDrawable(0).apply { setBounds(0, 0, itemW, imgH) }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenItemVH {
        return ScreenItemVH(createTextView(parent), itemW, imgH)
    }

    private fun createTextView(parent: ViewGroup): TextView {
        return AppCompatTextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(itemW, itemH)
            setTextColor(AppObservables.currentTheme.mainTextColor)
            setLineSpacing(0f, 0.9f)

            maxLines = if (singleLine) 1 else 2
            ellipsize = TextUtils.TruncateAt.END

            run {
                // The auto-size call below needs an AutoSizeableTextView, so any other view type
                // fails here at once.
                if (this !is AutoSizeableTextView) {
                    throw IllegalStateException("TextView is not AutoSizeableTextView. Try using AppCompatTextView instead.")
                }

                // Text shrinks between 12 and 14 sp, in 1 sp steps, to fit the fixed tile.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 12, 14, 1, TypedValue.COMPLEX_UNIT_SP)
            }
            typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
            compoundDrawablePadding = (3f * ImageUtils.density).roundToInt()
            setCompoundDrawablesWithIntrinsicBounds(null, placeholderDrawable, null, null)
        }
    }

    override fun onBindViewHolder(holder: ScreenItemVH, position: Int) {
        holder.bind(items[position])
    }
}
