/*
 * Base theme that supplies colors for text and controls drawn over white, over images and over
 * backgrounds, plus helpers that style body and title TextViews. Body setup renders the text as
 * markdown via setCommonMark. It then applies the current app theme's main text color and, when
 * BaseApp allows, the body font. Subclasses provide the concrete colors, the button coloring and
 * the nav bar fade.
 */
package com.zalletra.common

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar

abstract class EntityTheme {

    companion object {
        /**
         * These are font resource ids: MEDIUM and BODY share the regular face, while LIGHT and
         * TITLE share the light one.
         */
        const val BODY_FONT = R.font.opensansregular
        const val TYPEFACE_LIGHT = R.font.opensanslight
        const val TYPEFACE_MEDIUM = R.font.opensansregular
        const val TYPEFACE_BOLD = R.font.opensanssemibold
        const val TYPEFACE_BOLDER = R.font.opensansbold
        const val TITLE_FONT = R.font.opensanslight

        /**
         * SRC_ATOP keeps the drawable's own alpha, so its shape stays while its color is replaced.
         */
        fun getColorFilter(color: Int) = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)

    }

    abstract fun colorOverImage(): Int
    abstract val navBarTextColor: Int
    abstract val navBarBackgroundColor: Int
    abstract fun colorOverWhite(): Int
    protected abstract fun colorOverBackground(): Int
    protected abstract fun colorOverColorOverBackground(): Int
    abstract fun colorOverColorOverWhite(): Int
    abstract fun colorOverColorOverImage(): Int

    fun setupBodyWithLinks(textView: TextView, text: CharSequence?, linkClickListener: ((String) -> Unit)? = null) {
        textView.setCommonMark(text, linkClickListener)
        textView.setTextColor(AppObservables.currentTheme.mainTextColor)
        if (BaseApp.useCustomTypeFaceOnBody()) textView.typeface = ResourcesCompat.getFont(textView.context, BODY_FONT)
    }

    /**
     * This overload passes a null listener, so links are still clickable but nothing is reported
     * back.
     */
    fun setupBodyWithLinks(textView: TextView, sequence: CharSequence?) = setupBodyWithLinks(textView, sequence, null)

    fun setupBody(textView: TextView, text: CharSequence?) {
        textView.setCommonMark(text)
        textView.setTextColor(AppObservables.currentTheme.mainTextColor)
        if (BaseApp.useCustomTypeFaceOnBody()) textView.typeface = ResourcesCompat.getFont(textView.context, BODY_FONT)
    }

    /**
     * Unlike the body helpers, the title font is applied regardless of BaseApp's setting.
     */
    fun setupTitle(textView: TextView) {
        textView.setTextColor(colorOverWhite())
        textView.typeface = ResourcesCompat.getFont(textView.context, TITLE_FONT)
    }

    abstract fun <T : TextView> setColorsOnButtonOverWhite(btn: T): T

    abstract fun changeForegroundNavBarColors(navBar: NavBar, ratio: Float): NavBar
}
