/*
 * Gives the Robolectric device a camera feature, accelerometer and magnetic sensors, camera and
 * fine-location permissions, and a simulated GPS fix, then launches the app. The AR view is opened
 * twice. The first time is from the hotel's entity detail, reached through the home logo. The
 * second is from a place's detail, reached through Places after the AR and detail screens are
 * finished back to home. Each time the test waits for a marker text made of the name, two spaces
 * and a positive whole number of metres.
 */
package com.zalletra.content

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.zalletra.R
import com.zalletra.app.AppRun
import com.zalletra.app.t
import com.zalletra.ar.ArActivity
import com.zalletra.home.HomeActivity
import com.zalletra.places.PlacesActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor

/**
 * On a phone with camera, accelerometer and compass, the hotel's AR row and a place's AR button
 * open the AR view with a marker for the hotel, or the place, at its distance from the guest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ArMarkersTest {

    @Test
    fun arShowsTheHotelOrThePlaceAsMarker() {
        val app = RuntimeEnvironment.getApplication()
        // Set before AppRun launches the app, so the feature, sensors and permissions exist before
        // any screen starts.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        // The guest stands at Praça do Comércio.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 38.7075; longitude = -9.1364; time = System.currentTimeMillis()
        })

        val run = AppRun().launch()
        run.until(HomeActivity::class.java, 60).findViewById<View>(R.id.logo_image).performClick()
        run.until(EntityDetailActivity::class.java)
        run.tap(t("Label_wdaa_augmented_reality"))
        run.until(ArActivity::class.java)
        // The regex needs two spaces before the distance and a first digit from 1 to 9, so a zero
        // or missing distance does not match.
        run.see { run.texts().any { Regex("Hotel Miradouro  [1-9]\\d* m").matches(it) } }

        run.current!!.finish()
        run.until { it is EntityDetailActivity }!!.finish()
        run.until(HomeActivity::class.java)
        run.tapHome("Places").until(PlacesActivity::class.java)
        run.tap("Tasca do Chico")
        run.until(ContentDetailActivity::class.java)
        run.tap(t("Label_wdaa_augmented_reality"))
        run.until(ArActivity::class.java)
        run.see { run.texts().any { Regex("Tasca do Chico  [1-9]\\d* m").matches(it) } }
    }
}
