/*
 * Drives the app through taps that hand VIEW intents to other apps, and checks each intent
 * recorded in run.outside. First it registers handler activities with Robolectric's package
 * manager. Then it copies the content server's stub data with the ride options switched on. Both
 * happen before AppRun opens the app. The run goes from the places list into a place's detail,
 * then back to home and on to the hotel's contacts.
 */
package com.zalletra.content

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.zalletra.R
import com.zalletra.app.AppRun
import com.zalletra.app.t
import com.zalletra.home.HomeActivity
import com.zalletra.places.PlacesActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Taps that leave the app: a place's directions (Waze, Google Maps), rides (Uber, Citymapper, and
 * the store page of Cabify, not installed) and its TheFork site as an affiliate booking link; the
 * hotel's call, mail and map contacts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class OutsideLinksTest {

    /** Installs an app of [pkg] that opens [scheme] links. */
    private fun installs(pkg: String, scheme: String) {
        // Each handler gets an ACTION_VIEW filter with CATEGORY_DEFAULT and the given scheme,
        // which is what implicit VIEW intents are resolved against.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val activity = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(activity)
        pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    @Test
    fun tapsHandTheRightIntentToAnotherApp() {
        // Three apps share https, so the map taps below only match when the intent names its
        // package.
        installs("com.waze", "https")
        installs("com.google.android.apps.maps", "https")
        installs("org.example.browser", "https")
        installs("com.ubercab", "uber")
        installs("com.citymapper.app.release", "citymapper")
        // A handler for market links lets the Cabify tap resolve to its store page.
        installs("com.android.vending", "market")
        // The hotel offers rides with Uber, Cabify and Citymapper.
        val content = File("target/outside-links-content").apply { deleteRecursively() }
        // Editing a copy keeps the stub data unchanged; the previous run's copy was deleted just
        // above.
        File("stubs/contentserver/data").copyRecursively(content)
        val entities = File(content, "entities.json")
        // The capture group keeps the provider, so "activateUber": false becomes "activateUber":
        // true.
        entities.writeText(entities.readText().replace(Regex("\"activate(Uber|Cabify|CityMapper)\": false"), "\"activate$1\": true"))
        System.setProperty("contentserver.data", content.absolutePath)
        val run = AppRun().openFromHome("Places")
        // A null pkg matches only intents that name no package.
        fun handed(pkg: String?, data: String) = run.see { run.outside.any { it.action == Intent.ACTION_VIEW && it.`package` == pkg && it.dataString == data } }

        run.until(PlacesActivity::class.java)
        run.tap("Tasca do Chico")
        run.until(ContentDetailActivity::class.java)
        run.tap(t("Label_wdaa_ride_with_waze"))
        handed("com.waze", "https://www.waze.com/ul?ll=38.7112,-9.1445&navigate=yes")
        run.tap(t("Label_wdaa_ride_with_gmaps"))
        handed("com.google.android.apps.maps", "https://www.google.com/maps/dir/?api=1&destination=38.7112,-9.1445")
        run.tap(t("Label_wdaa_ride_with_uber"))
        // Spaces in the place's name are encoded as '+', so "Tasca do Chico" becomes
        // Tasca+do+Chico.
        handed("com.ubercab", "uber://?action=setPickup&pickup=my_location&client_id=UBER_CLIENT_ID&dropoff[latitude]=38.7112&dropoff[longitude]=-9.1445&dropoff[nickname]=Tasca+do+Chico")
        run.tap(t("Label_wdaa_view_citymapper"))
        handed("com.citymapper.app.release", "citymapper://directions?endcoord=38.7112,-9.1445&endname=Tasca+do+Chico")
        run.tap(t("Label_wdaa_ride_with_cabify"))
        handed(null, "market://details?id=com.cabify.rider")
        run.tap("Website")
        // Only the clickref's prefix is matched. The URL-encoded path segment (%2F is '/') must
        // also appear.
        run.see { run.outside.any { it.dataString.orEmpty().startsWith("https://www.awin1.com/cread.php?awinmid=7325&awinaffid=AWIN_AFFILIATE_ID&clickref=19791-") && "restaurant%2F48213%2F" in it.dataString!! } }

        // Finishing the detail and then the places screen returns to home, where the logo opens
        // the hotel's detail.
        run.current!!.finish()
        run.until { it is PlacesActivity }!!.finish()
        run.until(HomeActivity::class.java).findViewById<View>(R.id.logo_image).performClick()
        run.until(EntityDetailActivity::class.java)
        run.tap("Contacts")
        run.tap("+351 218 000 000")
        handed(null, "tel:+351218000000")
        run.tap("reception@miradouro.example")
        handed(null, "mailto:reception@miradouro.example")
        run.tap("38.7115,-9.1300")
        // This URL keeps a literal space before the parenthesised hotel name.
        handed(null, "http://maps.google.com/maps?q=38.7115,-9.1300 (Hotel Miradouro)")
    }
}
