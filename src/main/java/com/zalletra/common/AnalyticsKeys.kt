/*
 * Holds a shared analytics key string for the home screen.
 */
package com.zalletra.common

object AnalyticsKeys {

    const val HOMESCREEN = "HOME_SCREEN"

}
