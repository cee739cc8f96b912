/*
 * Maps each screen view to a tab; a null screen or null views give an empty list.
 */
@file:JvmName("AppViewTabKt")

package com.zalletra.screens.model

fun AppScreen?.makeAppViewTabs(): List<AppViewTab> {
    return this?.views?.map {
        AppViewTab(appView = it)
    } ?: emptyList<AppViewTab>()
}
