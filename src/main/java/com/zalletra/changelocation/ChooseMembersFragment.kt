/*
 * Lists entity members, with an optional description header that is collapsed when it is tall. The
 * constructor takes the members from the given location, or else from the repository's entity, and
 * the newInstance overloads fill in the other arguments. onViewCreated finds the list, clears its
 * top padding and calls initList. initList builds an EntitiesListAdapter, adds the headers and
 * sends each row tap to the listener with that row's original member. The adapter is set only
 * after the headers have been added.
 */
package com.zalletra.changelocation

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.Button
import android.widget.TextView
import com.renleren.common.extensions.ViewExtensions
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.zalletra.AppTheme
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.entity.BaseFragment
import com.zalletra.entity.EntityMember
import com.zalletra.services.EntityRepository
import com.zalletra.services.Location
import kotlin.math.roundToInt

/**
 * The members default is evaluated from location: its members if it is non-null, otherwise the
 * repository entity's members, where the !! throws if getEntity returns null.
 */
class ChooseMembersFragment (
        private val location: Location? = null,
        private val clickListener: ChooseMembersFragment.OnClickListener? = null,
        private val members: List<EntityMember> = location?.members ?: EntityRepository.getEntity()!!.entityMembers,
        private val headerText: String? = null
) : BaseFragment() {
    private val appTheme: AppTheme by lazy { AppObservables.currentTheme }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.list_rounded_observable, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById(R.id.list) as ObservableListView
        // Only the top padding is zeroed, while left, right and bottom keep the layout's values.
        listView.setPadding(listView.paddingLeft, 0, listView.paddingRight, listView.paddingBottom)
        initList()
    }

    private lateinit var listView : ObservableListView

    private fun initList() {

        val adapter = EntitiesListAdapter(activity, null, EntitiesListAdapter.EntityItem.convertMembers(members))

        // Each adapter item keeps its source EntityMember, and that member is what the listener
        // receives.
        adapter.setListener { item -> clickListener?.onMemberClicked(item.originalMember) }

        addHeaderIfNeeded(listView, listView.parent as ViewGroup)
        if (headerText != null) {
            val inflate = LayoutInflater.from(activity).inflate(R.layout.expandable_description, listView, false)
            val button = inflate.findViewById(R.id.expand) as Button
            val descriptionText = inflate.findViewById(R.id.text) as TextView
            descriptionText.setTextColor(AppObservables.currentTheme.mainTextColor)
            descriptionText.text = headerText

            listView.addHeaderView(inflate)

            // Collapse long descriptions and let the button expand them with an animation
            CodeUtils.runOnFirstGlobalLayout(descriptionText) {
                // This is captured at the first layout, before any height is forced, so it holds
                // the full text height that the expand animation grows towards.
                val measuredHeight = it.measuredHeight
                // Only text taller than 150 dp is collapsed, to 125 dp. At density 2, text above
                // 300 px is clipped to 250 px, and shorter text leaves the button gone.
                if (measuredHeight > (150 * ImageUtils.density).roundToInt()) {
                    val initialHeight = (125 * ImageUtils.density).roundToInt()
                    ViewExtensions.setLpHeight(it, initialHeight)

                    button.setTextColor(AppObservables.currentTheme.mainTextColor)
                    button.visibility = View.VISIBLE
                    // The background fades from transparent white to white, so the clipped bottom
                    // of the text fades out behind the button.
                    button.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.parseColor("#00FFFFFF"), Color.WHITE, Color.WHITE, Color.WHITE))

                    button.setOnClickListener { v ->
                        val animation = object : Animation() {
                            protected override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                                val lp = it.layoutParams
                                // On the last frame the height returns to WRAP_CONTENT rather than
                                // staying at the measured value, so later changes can still resize
                                // the text.
                                if (interpolatedTime == 1.0f) {
                                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                } else {
                                    // The height grows linearly: starting at 250 px with 400 px
                                    // measured, halfway gives 250 + 0.5 × 150 = 325 px.
                                    lp.height = (initialHeight + interpolatedTime * (measuredHeight - initialHeight)).toInt()
                                }
                                it.requestLayout()
                                // The button fades out as the text expands and ends fully
                                // transparent.
                                v.alpha = 1 - interpolatedTime
                            }
                        }
                        animation.duration = 250
                        it.startAnimation(animation)
                    }
                } else {
                    button.visibility = View.GONE
                }
            }
        }

        // The adapter is attached after both headers have been added.
        listView.adapter = adapter
    }

    companion object {

        fun newInstance(location: Location?, locationClickListener: OnClickListener): ChooseMembersFragment {
            // The members come from the constructor default, either the location's members or the
            // repository entity's, and no description header is shown.
            return ChooseMembersFragment(location, locationClickListener)
        }

        fun newInstance(members: List<EntityMember>, locationClickListener: OnClickListener): ChooseMembersFragment {
            return newInstance(null, members, locationClickListener)
        }

        fun newInstance(headerText: String?, members: List<EntityMember>, locationClickListener: OnClickListener): ChooseMembersFragment {
            // Spaces and the U+200C to U+200F zero-width and direction marks are stripped from
            // both ends, then a general trim runs. A header left empty becomes null, so no
            // description header is added.
            val cleanHeader = (headerText?.trim(' ','\u200c','\u200d','\u200e','\u200f'))?.trim()
            return ChooseMembersFragment(null, locationClickListener, members, cleanHeader?.takeIf { it.isNotEmpty() })
        }

        fun newInstance(locationClickListener: OnClickListener): ChooseMembersFragment {
            // Throws if the repository holds no entity. The entity's description becomes the
            // header text and goes through the same cleaning.
            val entity = EntityRepository.getEntity()!!
            return newInstance(entity.description, entity.entityMembers, locationClickListener)
        }
    }

    interface OnClickListener {
        fun onMemberClicked(member: EntityMember)
    }
}
