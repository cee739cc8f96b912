package com.zalletra.common

import android.app.Activity

/**
 * The app's analytics: events, screens and timings, and the data that describes the user.
 */
interface Analytics {
    fun event(category: String, action: String, label: Any? = null)
    fun event(category: String, action: String, label: Any?, dimension: Pair<AnalyticsProperty, String>?)
    fun reset()
    fun screen(name: String?)
    fun screen(activity: Activity, name: String?)
    fun time(category: String, variable: String, label: String, millis: Long)
    fun clearLastScreen()
    fun pushDefinition(definition: AnalyticsConfig)
    fun updateData(data: AnalyticsData)
}
