package com.zalletra.home

import android.content.Intent
import com.zalletra.screens.model.ScreenType

/**
 * One entry of the home menu, built from an AppScreen by HomeMenuItemBuilder. The intent may be
 * replaced by the resolved one (Flutter route) when the entry is tapped.
 */
class HomeMenuItem(
    val name: String,
    val screenType: ScreenType?,
    val defaultImage: Int?,
    val imageUrl: String?,
    val requireStayToOpen: Boolean,
    var intent: Intent?,
    val header: String?,
    val icon: String?,
    val flutterRoute: String?,
    val screenId: Int,
) {
    /** The image used when there is no imageUrl. */
    val imageRes: Int? get() = defaultImage

    /** Text of the section header this entry opens, if any. */
    val headerText: String? get() = header

    override fun toString() = "HomeMenuItem($screenId:$name $screenType)"
}
