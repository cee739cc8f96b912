/*
 * Theme alias plus a TextView extension that colors the view as a button over white, using
 * BaseApp's current theme.
 */
package com.zalletra.common

import android.widget.TextView
import com.zalletra.app.BaseApp

typealias Theme = EntityTheme

fun <T : TextView> T.themeAsButtonOverWhite(): T = BaseApp.theme().setColorsOnButtonOverWhite(this)
