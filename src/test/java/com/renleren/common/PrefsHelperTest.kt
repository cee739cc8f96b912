/*
 * Checks that PrefsHelper's property delegates write through to one named SharedPreferences file,
 * so a new Settings object reads back what another stored. Settings puts one delegate of each kind
 * on that file. The test writes through one instance, reads through new ones, then checks the
 * negative-count and null cases.
 */
package com.renleren.common

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsHelperTest {

    /**
     * Each instance opens the same preferences file, so values set through one are seen by the
     * next.
     */
    class Settings : PrefsHelper {
        override val prefs: SharedPreferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("settings_test", Context.MODE_PRIVATE)
        var session: String? by PrefsHelper.StringPref("session_key")
        var visits: Int? by PrefsHelper.PositiveIntPref()
        var demo: Boolean? by PrefsHelper.OptBooleanPref()
        var place: Location? by locationPref()
    }

    @Test
    fun delegatesKeepValuesAcrossInstances() {
        Settings().apply {
            session = "abc"
            visits = 3
            demo = false
            place = Location("").apply { latitude = 38.7; longitude = -9.1 }
        }

        val again = Settings()
        assertEquals("abc", again.session)
        assertEquals(3, again.visits)
        assertEquals(false, again.demo)
        assertEquals(38.7, again.place!!.latitude, 0.0)
        assertEquals(-9.1, again.place!!.longitude, 0.0)

        // A negative count is not stored, and null removes the key.
        again.visits = -5
        again.session = null
        // Null rather than the earlier 3: after setting -5 no count is read back at all.
        assertNull(Settings().visits)
        assertNull(Settings().session)
    }
}
