/*
 * Builds a white full-screen frame that holds a subclass-supplied AdapterView with a centred
 * empty-list warning above it. setSorted and setupAdapter fill it. The first call creates the
 * adapter through createAdapter and attaches it. Later calls reuse that adapter: they refresh its
 * stored location, clear it, and refill it through the listener or addSorted. onCreateView must
 * run before either fill method because the warning is lateinit, and setSorted needs an attached
 * context.
 */
package com.zalletra.places

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import kotlin.math.roundToInt
import pt.beware.RouteCore.Point

abstract class BasePoisFragment<T : Point> : Fragment() {

    companion object {
        private val TAG = BasePoisFragment::class.java.simpleName
    }

    /**
     * The warning appears only when this is true and the list is empty. Left false, it never
     * appears.
     */
    protected var isEmptyWarningAllowed: Boolean = false
    protected var adapter: BasePoiAdapter<T, out View>? = null
    private lateinit var warning: TextView
    /**
     * When this is set, it takes over refilling. It receives the cleared adapter and the new
     * points and must add them itself.
     */
    protected var listener: ((BasePoiAdapter<T, out View>, List<T>) -> Unit)? = null

    protected abstract fun setupItemCollection(): AdapterView<*>
    protected abstract fun setAdapterOnCollectionView(adapter: BasePoiAdapter<T, out View>)
    protected abstract fun getPoints(): List<T>
    protected abstract fun createAdapter(activity: Context, points: List<T>): BasePoiAdapter<T, out View>

    open fun setSorted(points: List<T>) {
        warning.visibility = if (isEmptyWarningAllowed && points.isEmpty()) View.VISIBLE else View.GONE
        // The double-bang throws if the fragment has no context, for example before attach or
        // after detach.
        setupAdapter(points, context!!)
    }


    protected open fun setupAdapter(withPoints: List<T>, context: Context) {
        warning.visibility = if (isEmptyWarningAllowed && withPoints.isEmpty()) View.VISIBLE else View.GONE
        if (this.adapter == null) {
            // On the first call the points go straight into the constructor. Whether they get an
            // initial distance depends on the subclass adapter.
            this.adapter = createAdapter(context, withPoints)
            setAdapterOnCollectionView(this.adapter!!)
        } else {
            Log.d(TAG, "Adapter already created add points")
            // This runs before the refill so that addSorted stamps the new points with the
            // currently selected location.
            this.adapter!!.updateLocation()
            this.adapter!!.setNotifyOnChange(false)
            this.adapter!!.clear()
            this.adapter!!.setNotifyOnChange(true)
            // If the listener is null, the safe call gives null and addSorted runs. If it is set,
            // the call returns Unit, so addSorted is skipped.
            listener?.invoke(adapter!!, withPoints) ?: this.adapter!!.addSorted(withPoints)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This throws if there is no host activity.
        val rootView = FrameLayout(activity!!)
        rootView.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        rootView.setBackgroundColor(Color.WHITE)

        val collectionView = setupItemCollection()
        // The subclass view is added first, so the warning added later draws on top of it.
        rootView.addView(collectionView as View, MATCH_PARENT, MATCH_PARENT)

        val mainTextColor = AppObservables.currentTheme.mainTextColor
        warning = TextView(activity).apply {
            text = t("Label_wdaa_no_favorites")
            setTextColor(mainTextColor)
            gravity = Gravity.CENTER
            textSize = 20f
            visibility = View.GONE
            // The 10 dp gap becomes pixels, so 10 × density 2.0 = 20 px.
            compoundDrawablePadding = (10 * ImageUtils.density).roundToInt()
        }
        // A favourites icon, tinted like the text, sits above the warning text.
        Image.res(R.drawable.tab_icon_fav).tint(mainTextColor).placeOn(warning, CompoundPlacement.TOP)
        rootView.addView(warning, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { gravity = Gravity.CENTER })

        return rootView
    }
}
