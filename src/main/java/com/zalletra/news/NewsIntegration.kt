package com.zalletra.news

import android.content.Context
import android.content.Intent

/**
 * Entry point of the NEWS screen: the home menu and the router open NewsActivity through it.
 */
object NewsIntegration {

    fun intent(context: Context): Intent? = Intent(context, NewsActivity::class.java)
}
