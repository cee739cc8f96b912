/*
 * Shows small image-and-title tiles and prepares their list: convert trims the items to whole rows
 * of three, maps each through a caller function, and ends with a see-all tile when items are left
 * over.
 */
package com.zalletra.content

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.utils.CFArrayAdapter2
import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.app.t

class SmallContentAdapter<T>(context: Context, requests: ArrayList<SmallContent<T>>) : CFArrayAdapter2<SmallContentAdapter.SmallContent<T>, ViewGroup>(context, requests) {
    data class SmallContent<T>(var imageUrl: String?, var title: String, var original: T?)

    override fun instantiateView(parent: ViewGroup): ViewGroup =
        inflater.inflate(R.layout.small_request, parent, false) as ViewGroup

    override fun setupView(view: ViewGroup, item: SmallContent<T>) {
        // The layout must hold the ImageView as child 0 and the TextView as child 1.
        val (first, second) = item
        val v = view.getChildAt(0) as ImageView
        UIL.displayImage(first, v)
        (view.getChildAt(1) as TextView).let {
            it.text = second
            it.typeface = ResourcesCompat.getFont(it.context, R.font.opensanssemibold)
        }
    }

    companion object {
        @JvmStatic
        fun <T> convert(maxRows: Int, items: List<T>, transformer: (T) -> SmallContent<T>?): ArrayList<SmallContent<T>>? {
            val requestCount = items.size
            // Fewer than three items cannot fill one row. With 8 items and maxRows 3, size goes 9
            // then 6, so six slots are built.
            if (requestCount < 3) return null

            // Largest number of full rows of 3 items, up to maxRows, that the items can fill
            var size = maxRows * 3
            do {
                if (requestCount >= size) return convert(items, size, transformer)
                size -= 3
            } while (size != 0)
            return null
        }

        @JvmStatic
        private fun <T> convert(items: List<T>, size: Int, mapFn: (T) -> SmallContent<T>?): ArrayList<SmallContent<T>> {
            val shouldAddSeeAll = items.size > size
            // When a see-all tile is needed, one slot is kept for it.
            val lastIndex = if (shouldAddSeeAll) size - 1 else size

            val result = ArrayList<SmallContent<T>>()
            var used = 0
            for (t in items) {
                // Items mapped to null still count, so later items fill their places.
                used++
                val content = mapFn(t) ?: continue
                result.add(content)
                if (result.size == lastIndex) break
            }
            // When every item maps, subList is never empty, because items.size > size means at least
            // lastIndex + 2 items. With 8 items and size 6, items 0 to 4 are shown and the tile takes its image
            // from item 6.
            if (shouldAddSeeAll)
                for (r in items.subList((used + 1).coerceAtMost(items.size), items.size))
                    // The first later item that maps supplies the tile's image; its title becomes
                    // the label and original is cleared. return ends the whole function, and if
                    // nothing maps there is no tile.
                    mapFn(r)?.let {
                        it.title = t("Label_wdaa_see_all")
                        it.original = null
                        result.add(it)
                        return result
                    }
            return result
        }
    }
}
