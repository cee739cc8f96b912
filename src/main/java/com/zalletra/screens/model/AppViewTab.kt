package com.zalletra.screens.model

import com.zalletra.customViews.tabs.HorizontalTabView

/**
 * Tab names default to the view's names but can be overridden.
 */
data class AppViewTab constructor(
    val appView: AppView,
    private val name: String = appView.name,
    private val nameEn: String = appView.nameEN
) : HorizontalTabView.TabItem {

    override fun getName(): String = name

    override fun getNameEn(): String = nameEn
}
