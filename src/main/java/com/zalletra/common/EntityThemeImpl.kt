/*
 * Concrete theme that reads its colors from AppObservables.currentTheme on every call, so theme
 * changes apply without rebuilding it. White is fixed as the color over images and over colored
 * elements on white.
 */
package com.zalletra.common

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.renleren.common.extensions.isVisible
import com.github.ksoichiro.android.observablescrollview.ScrollUtils
import com.zalletra.app.AppObservables
import com.zalletra.app.NavBar
import com.zalletra.setColorsOnButton
import android.widget.TextView

class EntityThemeImpl : EntityTheme() {

    /**
     * The ratio blends from white toward navBarTextColor: at 0 the bar is white, and at 0.5 it is
     * halfway between. The title, back button and right button all get the same mixed color.
     */
    override fun changeForegroundNavBarColors(navBar: NavBar, ratio: Float): NavBar {
        val mixColors = ScrollUtils.mixColors(Color.WHITE, navBarTextColor, ratio)
        val colorFilter = PorterDuffColorFilter(mixColors, PorterDuff.Mode.SRC_ATOP)

        navBar.titleView.setTextColor(mixColors)
        navBar.backButton.colorFilter = colorFilter
        // The right button is tinted only while it is visible.
        navBar.rightButton.takeIf { it.isVisible }?.colorFilter = colorFilter
        return navBar
    }

    override fun <T : TextView> setColorsOnButtonOverWhite(btn: T): T {
        return btn.setColorsOnButton(colorOverWhite(), colorOverColorOverWhite())
    }

    /**
     * Content on colored elements over images reuses the color used over white.
     */
    override fun colorOverColorOverImage(): Int {
        return colorOverWhite()
    }

    override val navBarBackgroundColor: Int get() = AppObservables.currentTheme.bgColor
    override fun colorOverWhite() = AppObservables.currentTheme.colorOverWhite
    override fun colorOverBackground() = AppObservables.currentTheme.mainColor
    override fun colorOverColorOverBackground() = AppObservables.currentTheme.bgColor
    override fun colorOverColorOverWhite(): Int = Color.WHITE
    override fun colorOverImage(): Int = Color.WHITE
    override val navBarTextColor: Int get() = AppObservables.currentTheme.mainColor
}
