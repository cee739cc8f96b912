/*
 * Builds a titled grid of small content items in a fragment and hands its root view to the caller
 * through a Maybe. makeSmallGrid adds the fragment with no container, then the Maybe stores a
 * setupBlock on it; onViewCreated binds and tints the header, binds the grid and then runs that
 * block. The block sets the header, emits the view, styles the grid, attaches the adapter and
 * routes taps to the listener. The Maybe must be subscribed before the fragment's view is created,
 * because setupBlock is read only in onViewCreated.
 */
package com.zalletra.content

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.content.SmallContentAdapter.SmallContent

import io.reactivex.Maybe

import kotlin.math.roundToInt

/** Comes with a handy TextView called `header` and a GridViewMatchContents called `grid`*/
class SmallGridFragment : Fragment() {

    /**
     * Run once from onViewCreated after both views are bound; while null, view creation does no
     * extra setup.
     */
    var setupBlock: (() -> Unit)? = null
    /**
     * Assigned in onViewCreated, so the header and grid setters below may only be called after the
     * view exists.
     */
    lateinit var gridView : GridView
    lateinit var headerView: TextView
    /**
     * Read once when the fragment is constructed, so a later theme change does not recolor this
     * header or icon.
     */
    private val color = AppObservables.currentTheme.mainTextColor

    companion object {

        /**
         * Icon side of 12 dp in pixels, for example 24 px at density 2.0.
         */
        private val SIDE = (12 * ImageUtils.density).roundToInt()
        @LayoutRes const val LAYOUT = R.layout.small_requests

        /**
         * A null list gives an empty Maybe and adds no fragment; otherwise T is the type of each
         * item's original value passed to the listener.
         */
        fun <T> makeSmallGrid(activity: FragmentActivity, title: String?, titleIsCentered: Boolean, converted: ArrayList<SmallContent<T>>?, listener: SmallContentClickedListener<T>): Maybe<View> {

            if (converted == null) {
                //Contents are null: return an empty response
                return Maybe.empty()
            }

            val f = SmallGridFragment()

            // With no container id the fragment is not placed in any layout, and commit runs
            // later, so the caller attaches the emitted view itself.
            activity.supportFragmentManager.beginTransaction().add(f, null).commit()

            val contentAdapter = SmallContentAdapter(activity, converted)

            // Only stores the block; emission waits until the fragment's view is created and the
            // block runs.
            return Maybe.create { emitter ->


                f.setupBlock = {

                    if (titleIsCentered) f.setHeaderCentered()
                    f.setHeaderTitle(title)
                    emitter.onSuccess(f.view!!)

                    val grid = f.gridView
                    grid.horizontalSpacing = (4 * ImageUtils.density).roundToInt()
                    grid.verticalSpacing = (4 * ImageUtils.density).roundToInt()
                    grid.setPadding((14 * ImageUtils.density).roundToInt(), 0, (14 * ImageUtils.density).roundToInt(), 0)
                    grid.adapter = contentAdapter

                    (grid.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = (10 * ImageUtils.density).roundToInt()

                    grid.setOnItemClickListener { _, _, pos, _ ->
                        val item: SmallContent<T> = contentAdapter.getItem(pos) as SmallContent<T>
                        // An item with a null original is the see-all entry; any other item
                        // reports its original value.
                        val original = item.original
                        if (original == null) listener.onSeeAllClicked()
                        else listener.onContentClicked(original)
                    }
                }
            }

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The container is null here, because the fragment is added without one.
        return inflater.inflate(LAYOUT, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        headerView = view.findViewById(R.id.header)
        // Looked up as GridViewMatchContents but kept as a plain GridView.
        gridView = view.findViewById<GridViewMatchContents>(R.id.grid)

        headerView.setTextColor(color)

        // Runs after the header and grid are bound, because the block uses both.
        setupBlock?.invoke()
    }

    fun setHeaderTitle(text: CharSequence?) {
        headerView.text = text
    }

    fun setHeaderIcon(@DrawableRes res: Int) {
        // Icon limited to SIDE pixels on each side, tinted with the theme color and placed as the
        // header's left compound drawable.
        Image.icon(res)
            .apply {
                crop = false
                maxWidth = SIDE
                maxHeight = SIDE
                crop = true
                clipPathForCrop = null
            }
            .tint(color)
            .placeOn(headerView, CompoundPlacement.LEFT)
    }

    fun setHeaderCentered() {
        // Assumes the header's parent is a LinearLayout; any other parent makes this cast throw.
        val frameLayoutParams = headerView.layoutParams as LinearLayout.LayoutParams
        frameLayoutParams.gravity = Gravity.CENTER
    }

    /**
     * Declared in, so a listener for a supertype of T can be passed in.
     */
    interface SmallContentClickedListener<in T> {
        fun onContentClicked(content: T)
        fun onSeeAllClicked()
    }

}
