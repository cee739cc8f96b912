package com.zalletra.news

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.ImageUtils
import kotlin.math.roundToInt

/**
 * Adds horizontal spacing to the list items, mirrored for RTL layouts.
 * When advertising is required, the first item gets no spacing.
 */
class SpanDecoration(private val padding: Int, val ifAdvertisingRequired : Boolean) : RecyclerView.ItemDecoration() {

    /**
     * super leaves every offset at zero, which is what position 0 keeps when advertising is
     * required, so that item spans the full width.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // Get the adapter position of the view.
        val position = parent.getChildAdapterPosition(view)

        if (ifAdvertisingRequired){

            if (position!=0){
                // Apply the spacing to every item except the first one
                outRect.left =padding+(7* ImageUtils.density).roundToInt()
                outRect.right = padding+(7* ImageUtils.density).roundToInt()
                outRect.top = 0
                outRect.bottom = 0


                if (isLayoutRTL(parent))
                {
                    val left:Int = outRect.left;
                    outRect.left  = outRect.right;
                    outRect.right = left;
                }

            }

        }else{

            outRect.left =padding+(7* ImageUtils.density).roundToInt()
            outRect.right = padding+(7* ImageUtils.density).roundToInt()
            outRect.top = 0
            outRect.bottom = 0


            if (isLayoutRTL(parent))
            {
                val left:Int = outRect.left;
                outRect.left  = outRect.right;
                outRect.right = left;
            }
        }

    }

    /**
     * checks if the layout is RTL or not
     * @param parent, parent RecyclerView
     */
    private fun isLayoutRTL(parent: RecyclerView): Boolean {
        return parent.layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }
}
