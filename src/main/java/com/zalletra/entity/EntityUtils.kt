/*
 * Gives entity screens their helpers: it wraps an entity's multimedia URL list in an already
 * completed Bolts Task or RxJava Single. It also builds the entity screen's tab pager from the app
 * configuration and connects it to the sliding tab strip.
 */
package com.zalletra.entity

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import bolts.Task

import com.zalletra.customViews.tabs.SlidingTabLayout
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.model.AppViewTab
import com.zalletra.screens.model.ScreenType
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.util.FragmentStatePagerWithIconAdapter

import io.reactivex.Single

import kotlin.jvm.JvmStatic

object EntityUtils {

    private val TAG = EntityUtils::class.java.simpleName
    /**
     * The task is completed at creation and does no background work.
     */
    @JvmStatic fun getEntityOrLocationMultimedias(entity : Entity) : Task<List<String>> {
        return Task.forResult(entity.multimediaUrls)
    }

    fun getEntityOrLocationMultimediasSingle(entity : Entity) : Single<List<String>> {
        return Single.just(entity.multimediaUrls)
    }

    @JvmStatic
    fun initTabs(tabLayout: SlidingTabLayout, pager: ViewPager, fragmentManager: FragmentManager, initialTabIndex: Int): FragmentStatePagerWithIconAdapter {
        // Throws if the configuration, or its entity screen, is missing.
        val config = ConfigurationManager.getConfiguration() ?: throw IllegalArgumentException("Configuration is null!")
        val screen = config.getScreen(ScreenType.ENTITY) ?: throw IllegalArgumentException("No Entity Screen!")
        // Null views give no tabs, and views whose activateTab() returns false are dropped.
        val appViewTabs = screen.views?.map { AppViewTab(it) }?.filter { it.appView.activateTab() } ?: emptyList()

        val pagerAdapter = GenericActivity.ScreenPagerAdapter(fragmentManager, screen, appViewTabs)

        // Every page the user selects reports analytics through the adapter.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                pagerAdapter.analytics(position)
            }
        })

        pager.adapter = pagerAdapter
        tabLayout.setViewPager(pager)

        tabLayout.distributeEvenlyIfFits()

        pagerAdapter.apply {
            // With no tabs, the initial selection and its analytics call are skipped. Otherwise
            // the initial tab's analytics is called directly.
            if (this.count > 0) {
                pager.currentItem = initialTabIndex
                this.analytics(initialTabIndex)
            }
        }

        return pagerAdapter
    }
}
