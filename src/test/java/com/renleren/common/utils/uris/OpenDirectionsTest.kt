/*
 * Registers an activity under Google Maps' package that answers geo views. It then checks that
 * OpenDirections starts a view intent whose geo URI has the coordinates and the trimmed name in
 * its query.
 */
package com.renleren.common.utils.uris

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpenDirectionsTest {

    @Test
    fun googleMapsAloneGetsTheNamedQuery() {
        val app = RuntimeEnvironment.getApplication()
        val maps = ComponentName(OpenDirections.GOOGLE_MAPS_PKG, "com.google.android.maps.MapsActivity")
        // With this activity registered as the one answering geo views, the Maps branch is the one
        // taken.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(maps)
            addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("geo")
            })
        }

        // The padded name shows the trimming: " Lisbon " ends up as (Lisbon) in the URI.
        OpenDirections.open(app, " Lisbon ", 38.7, -9.1)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("geo:0,0?q=38.7,-9.1 (Lisbon)", started.dataString)
    }
}
