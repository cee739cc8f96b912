/*
 * Holds a five-color app palette and applies it to tab bars, nav bars and text buttons through
 * extension functions. The theme's derived getters reuse those constructor colors, and the
 * companion maps font roles to font resources. Button styling builds a rounded background whose
 * disabled color is computed from the button color. Tab sizing waits for layout, then picks fixed
 * or scrollable mode. Recursive helpers search a view tree for views that a mapping function
 * accepts.
 */
package com.zalletra

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import androidx.core.view.doOnLayout
import com.renleren.common.extensions.HSVColor
import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.MSDrawable
import com.google.android.material.tabs.TabLayout
import com.zalletra.app.AppObservables
import com.zalletra.app.NavBar
import com.zalletra.common.R
import kotlin.math.roundToInt

class AppTheme(
    val bgColor: Int, val mainColor: Int, val colorOverWhite: Int, val mainTextColor: Int, val inactiveColor: Int,
    val buttons: IStandardButtons = StandardButtons()) {


    /**
     * These getters are recomputed from the constructor colors on every read, so they always match
     * the theme's base colors.
     */
    val navBarBackground get() = bgColor
    val navBarForeground get() = mainColor

    val colorOverBg get() = mainColor
    val colorOverColorOverImage get() = colorOverWhite
    val colorOverColorOverWhite get() = android.graphics.Color.WHITE
    val colorOverImg get() = android.graphics.Color.WHITE

    val navBarTypeface get() = TYPEFACE_BOLD()

    /**
     * Each function returns a font resource id, not a loaded typeface.
     */
    companion object {
        fun TYPEFACE_MEDIUM() = R.font.opensansregular
        fun TYPEFACE_LIGHT() = R.font.opensanslight
        fun TYPEFACE_BOLD() = R.font.opensanssemibold
        fun TYPEFACE_BOLDER() = R.font.opensansbold

        fun TITLE_FONT() = TYPEFACE_LIGHT()
        fun BODY_FONT() = TYPEFACE_MEDIUM()
    }
}

fun AppTheme.applyTo(tabLayout: TabLayout): AppTheme {
    tabLayout.setSelectedTabIndicatorColor(mainColor)
    tabLayout.setBackgroundColor(bgColor)
    // Selected and unselected tabs share mainColor, so only the indicator marks which tab is
    // selected.
    tabLayout.setTabTextColors(mainColor, mainColor)
    return this
}

fun AppTheme.applyTo(navBar: NavBar): AppTheme {
    navBar.setForegroundColor(mainColor)
    navBar.setBgColor(bgColor)
    navBar.setTypeface(AppTheme.TYPEFACE_BOLD())
    return this
}

fun AppTheme.applyTo(navBar: NavBar, tabLayout: TabLayout): AppTheme {
    tabLayout.setSelectedTabIndicatorColor(mainColor)
    tabLayout.setTabTextColors(mainColor, mainColor)
    navBar.setForegroundColor(mainColor)
    navBar.setBgColor(bgColor)

    tabLayout.findTextViews()
    navBar.setTypeface(AppTheme.TYPEFACE_BOLD())

    return this
}

private fun ViewGroup.findTextViews(): List<TextView> {
    return ((children.mapNotNull { it as? TextView }.toList()) +
            (children.toList().filterIsInstance<ViewGroup>()).flatMap { it.findTextViews() })
}

/**
 * Collects direct-child matches first and then each child group's matches, and it still descends
 * into a group that matched itself.
 */
fun <T: View> ViewGroup.findViewsMatching(f: (View) -> T?): List<T> {
    return (children.mapNotNull(f).toList() +
            (children.toList().filterIsInstance<ViewGroup>()).flatMap { it.findViewsMatching(f) })
}

/**
 * Checks each child before searching inside it, so the first match found in depth-first pre-order
 * wins.
 */
fun <T: View> ViewGroup.findFirstViewMatching(f: (View) -> T?): T? {
    children.forEach {
        val x: T? = f(it)
        if (x != null) return x
        if (it is ViewGroup) {
            val y = it.findFirstViewMatching(f)
            if (y != null) return y
        }
    }
    return null
}


fun TabLayout.setAppropriateMode() {
    // Widths and child positions are only valid after layout, so the check is deferred until then.
    doOnLayout {
        val w = this.measuredWidth
        val tabStrip = this.getChildAt(0) as ViewGroup
        // An empty strip yields getChildAt(-1), which gives null here, so the tab bar falls back
        // to MODE_FIXED.
        val child = tabStrip.let { it.getChildAt(it.childCount - 1)}
        tabMode = if (child != null && child.right > w) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED

        val n = tabStrip.childCount
        // Set a small left/right padding on every tab
        if (n > 0) {
            for (i in 0 until n) {
                val view = tabStrip.getChildAt(i)
                // Gives 3dp per side, for example 6px at density 2.0.
                val p = (3 * ImageUtils.density).roundToInt()
                view.setPadding(p, view.paddingTop, p, view.paddingBottom)
            }
        }
    }
}

fun <T : TextView> AppTheme.asButtonOverWhite(btn: T): T {
    return btn.setColorsOnButton(colorOverWhite, Color.WHITE)
}

/**
 * Reads the current theme at call time, so a later theme change does not restyle this button.
 */
fun <T : TextView> T.asButtonOverWhite() = AppObservables.currentTheme.asButtonOverWhite(this)

fun <T : TextView> T.setColorsOnButton(background: Int, textColor: Int): T {
    setTextColor(textColor)
    MSDrawable(resources).icon(ShapeUtils.makeRoundRectShape((ImageUtils.density * 5).roundToInt()))
        .normalColor(background).pressedColor().let {
            val hsvColor = HSVColor(background)
            // The disabled color is brightened: value 0.1 becomes 0.6, value 0.3 becomes 0.6, and
            // value 0.6 is capped at 1.0.
            if (hsvColor.hsv[2] <= 0.2) hsvColor.hsv[2] = (hsvColor.hsv[2] + 0.5f).coerceIn(0f, 1f) // >> lighter version
            else hsvColor.hsv[2] = (hsvColor.hsv[2] * 2).coerceIn(0f, 1f) // >> lighter version
            // Saturation is quartered, for example 0.8 becomes 0.2.
            if (hsvColor.hsv[1] > 0f) hsvColor.hsv[1] = (hsvColor.hsv[1] * 0.25f).coerceIn(0f, 1f) // less saturated
            // HSVToColor returns an opaque color, so the alpha is set again afterwards.
            it.disabledColor(ColorUtils.setAlphaComponent(Color.HSVToColor(hsvColor.hsv), hsvColor.a))
        }.asBackground(this)

    // Default padding is added only when both sides are zero, so padding set by the caller on
    // either side is left as it is.
    if (paddingLeft == 0 && paddingRight == 0) {
        setPadding((10 * ImageUtils.density).roundToInt(), paddingTop, (10 * ImageUtils.density).roundToInt(), paddingBottom)
    }
    if (paddingTop == 0 && paddingBottom == 0) {
        setPadding(paddingLeft, (5 * ImageUtils.density).roundToInt(), paddingRight, (5 * ImageUtils.density).roundToInt())
    }

    return this
}
