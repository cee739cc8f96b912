/*
 * Checks that an incoming table link switches the running app to app id 101 and stores the link's
 * table number in AppStorage.
 */
package com.zalletra.features

import android.content.Intent
import android.net.Uri
import com.zalletra.app.AppRun
import com.zalletra.common.Registry
import com.zalletra.common.objects.AppStorage
import com.zalletra.forms.FormFieldType
import com.zalletra.home.HomeActivity
import com.zalletra.services.ConfigurationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {

    /** A restaurant table link switches to the linked app (101) and keeps its table for the entity's forms. */
    @Test
    fun tableLinkLandsOnTheLinkedAppWithTheTable() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        // A VIEW intent, as a browser would send it; the path RIB12 ends in 12, the table the last
        // assertion expects.
        run.start(Intent(Intent.ACTION_VIEW, Uri.parse("https://link.lodging.example/RIB12")))
        // A HomeActivity that is not the first instance shows that the switch completed.
        run.until(90) { Registry.appId == 101 && it is HomeActivity && it !== home }
        assertEquals(101, ConfigurationManager.getConfiguration()!!.id)
        val storage = AppStorage.getInstance(RuntimeEnvironment.getApplication())
        // load() must run before getAsString; the key is the simple class name of TABLE_NUMBER.
        storage.load()
        assertEquals("12", storage.getAsString(FormFieldType.TABLE_NUMBER::class.java.simpleName, 8))
    }
}
