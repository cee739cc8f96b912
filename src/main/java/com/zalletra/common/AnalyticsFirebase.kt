/*
 * Sends the app's analytics calls to Firebase Analytics: each event becomes a Firebase event named
 * from its category and action, with the raw category, action, optional label and a GA flag as
 * parameters. User id and user properties are set from updateData or from an optional dimension
 * pair, with property names cut to 24 characters and values to 36. The Firebase instance is
 * created lazily from the stored app context on first use, and several interface methods do
 * nothing.
 */
package com.zalletra.common

import android.app.Activity
import androidx.core.os.bundleOf
import com.renleren.common.CFApp
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsFirebase : Analytics {

    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(CFApp.getStoredContext()) }

    private val regex = """[^\w_]""".toRegex()

    override fun event(category: String, action: String, label: Any?) = logEvent(category, action, label)

    private fun logEvent(category: String, action: String, label: Any?) {
        // The name is cut to 40 characters before non-word characters become underscores, so
        // category Home and action Tap-Item give Home_Tap_Item.
        firebaseAnalytics.logEvent((category + "_" + action).take(40).replace(regex, "_"), bundleOf(
            *listOfNotNull(
                "GA" to true,
                "Category" to category,
                "Action" to action,
                label?.let { "Label" to it }
            ).toTypedArray()
        ))
    }

    override fun event(category: String, action: String, label: Any?, dimension: Pair<AnalyticsProperty, String>?) {
        logEvent(category, action, label)
        dimension?.let { setProperty(it.first, it.second) }
    }

    private fun setProperty(key: AnalyticsProperty, value: Any?) {
        firebaseAnalytics.setUserProperty(key.property.take(24), value?.toString()?.take(36))
    }

    override fun reset() {
    }

    override fun screen(name: String?) = throw IllegalStateException("Use the other one!")

    override fun screen(activity: Activity, name: String?) {
        name?.let { firebaseAnalytics.setCurrentScreen(activity, it.take(36).replace(regex, "_"), null) }
    }

    override fun time(category: String, variable: String, label: String, millis: Long) {
    }

    override fun clearLastScreen() {
    }

    @Deprecated("Does nothing.")
    override fun pushDefinition(definition: AnalyticsConfig) {
    }

    override fun updateData(data: AnalyticsData) {
        firebaseAnalytics.setUserId(data.userId)

        data.otherStuff.forEach { (key, value) ->
            setProperty(key, value)
        }
    }
}
