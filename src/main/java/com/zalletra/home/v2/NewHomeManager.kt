/*
 * Builds the home screen as one RecyclerView whose adapter gets an ordered list of menu sections.
 * setup must run first: it inflates the layout, configures the list and stores it in
 * HomeVerticalList.verticalList, which setupAdapter later reads. setupAdapter turns loaded
 * configuration and menu items into sections in a fixed order: header, entity group, optional
 * membership bar, shortcuts, ads, remaining groups, then footer. Along the way it writes the
 * shared increaseEntityLogo flag.
 */
package com.zalletra.home.v2

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.renleren.common.extensions.splitWhen
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.EntityConfig
import com.zalletra.common.PreCachingLinearLayoutManager
import com.zalletra.guest.GuestHelper
import com.zalletra.home.HomeActivity
import com.zalletra.home.HomeMenuItem
import com.zalletra.home.HomeMenuItemBuilder
import com.zalletra.services.Configuration
import com.zalletra.services.Entity

import kotlin.math.roundToInt

import org.koin.standalone.KoinComponent

import pt.beware.common.Localization

class NewHomeManager(val activity: HomeActivity, private val useSections: Boolean) : KoinComponent {

    companion object {
        private val TAG = NewHomeManager::class.java.simpleName
        /**
         * Written by setupAdapter: true only when the first item group's first item has a null
         * header, false when it has one.
         */
        var increaseEntityLogo: Boolean = false
    }

    fun setup() {
        activity.setContentView(R.layout.recycler_view)
        val recyclerView = activity.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = PreCachingLinearLayoutManager(activity)
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        val densityPx = ImageUtils.density
        // Scrollbar width of 2 dp in pixels, for example density 3.0 gives 6 px.
        recyclerView.setScrollBarSize((2 * densityPx).roundToInt())
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Kept globally so setupAdapter can attach the adapter later, which is why setup must be
        // called before it.
        HomeVerticalList.verticalList = recyclerView
    }

    fun setupAdapter(data: EntityConfig.Status.Loaded, membershipBarSection: NewHomeMenuSection.MembershipStatusBar? = null) {
        val config: Configuration = data.config as Configuration
        // Builds the menu items from the configuration, then delegates to the overload below.
        val homeMenuItems: List<HomeMenuItem> = HomeMenuItemBuilder(activity, config).`get`()
        setupAdapter(homeMenuItems, data, membershipBarSection)
    }

    fun setupAdapter(items: List<HomeMenuItem>, data: EntityConfig.Status.Loaded, membershipBarSection: NewHomeMenuSection.MembershipStatusBar? = null) {
        val config: Configuration = data.config as Configuration
        val entity: Entity = data.entity as Entity
        val sections: MutableList<NewHomeMenuSection> = mutableListOf<NewHomeMenuSection>(
                if (data.settings.appConfig.logo?.url != null) {
                    // A logo URL from the app config is shown on white; otherwise the
                    // configuration's logoBC is shown with the nav bar colours.
                    NewHomeMenuSection.Header(data.settings.appConfig.logo?.url.orEmpty(), Color.WHITE, BaseApp.theme().colorOverWhite(), entity.canShowMeteo())
                } else {
                    NewHomeMenuSection.Header(config.logoBC, BaseApp.theme().navBarBackgroundColor, BaseApp.theme().navBarTextColor, entity.canShowMeteo())
                }
        )

        // A new group starts at every item that carries a non-blank header
        var groups = items.splitWhen { !it.headerText.isNullOrBlank() }

        // The first group becomes the entity section, titled by its first item's header; with a
        // null header it gets an empty title and increaseEntityLogo becomes true.
        if ((groups.isNotEmpty()) && groups[0][0].headerText != null) {
            increaseEntityLogo = false


            sections += NewHomeMenuSection.Entity(groups[0][0].headerText.orEmpty(), groups[0])
            // Dropping it leaves only the following groups for the later sections and the ad count
            // check.
            groups = groups.drop(1)
        } else if (groups.isNotEmpty()) {
            increaseEntityLogo = true
            sections += NewHomeMenuSection.Entity("", groups[0])
            groups = groups.drop(1)
        }


        membershipBarSection?.let {
            sections += it
        }

        sections += NewHomeMenuSection.Shortcuts()

        if (GuestHelper.get().hasAds())
            sections += NewHomeMenuSection.SmallAd()


        // With sections, each group becomes one Generic section; otherwise each item becomes its
        // own GenericListLayout row and only a group's first row carries the title, so groups [[A
        // with header News, B], [C with header Tips]] give rows News:A, none:B, Tips:C.
        if (useSections) {
            sections += groups.map {
                NewHomeMenuSection.Generic(it.first().headerText ?: "", it)
            }
        } else {
            sections += groups.flatMap {
                val orig = it
                it.mapIndexed { index, listItems ->
                    val title = if (index == 0) orig.first().headerText else null
                    NewHomeMenuSection.GenericListLayout(title, listItems)
                }
            }
        }

        // Counts only the groups left after the first was dropped, so the medium ad needs at least
        // two more groups.
        if (GuestHelper.get().hasAds() && groups.size >= 2) {
            sections += NewHomeMenuSection.MediumAd()
        }

        // The footer's change-member label is resolved the same way as Entity.changeMemberLabel.
        sections += NewHomeMenuSection.Footer(
                canChangeMember = config.canChangeMember(),
                changeMemberLabel =
                Localization.ttf(
                        entity?.memberChangeLabel
                        , "Label_wdaa_home_change_member"
                        , "CHANGE PARTNER"
                ),
                newHomeScreenRequired = useSections,
                showPoweredBy = entity.hasBrand(),
                assignment = data.assignment
        )
        Log.i(TAG, "------------------------------")
        Log.i(TAG, sections.joinToString("\n"))
        Log.i(TAG, "------------------------------")

        // Hands the adapter assignment to the UI thread, as Android views may only be changed
        // there.
        CodeUtils.runOnUIThread {
            HomeVerticalList.verticalList.adapter = NewHomeAdapter(activity, sections)
        }
    }


}
