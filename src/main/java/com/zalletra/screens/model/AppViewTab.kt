/*
 * Wraps an AppView as a tab item, using the view's name and English name unless others are passed.
 */
package com.zalletra.screens.model

import com.zalletra.customViews.tabs.HorizontalTabView

data class AppViewTab constructor(
    val appView: AppView,
    override val name: String = appView.name,
    override val nameEn: String = appView.nameEN
) : HorizontalTabView.TabItem
