/*
 * Checks that the My Stays shortcut opens a FlutterActivity on the /myStays route. It also checks
 * that the cached engine received a setConfig call on ConfigChannel carrying entity id 7.
 */
package com.zalletra.flutter

import com.zalletra.app.AppRun
import com.zalletra.app.t
import com.zalletra.features.clickable
import com.zalletra.features.shownTexts
import com.zalletra.home.HomeActivity
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlutterRouteTest {

    /** The My Stays shortcut opens the Flutter route /myStays; the engine got the hotel's configuration. */
    @Test
    fun myStaysShortcutOpensItsFlutterRouteWithTheConfigHandedOver() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.until { clickable(home, t("my_stays")) != null }
        clickable(home, t("my_stays"))!!.performClick()
        val flutter = run.until(FlutterActivity::class.java)
        assertEquals("/myStays", flutter.route)
        assertTrue("/myStays" in shownTexts(flutter))

        // The engine is looked up in FlutterEngineCache under flutter_engine, and the last call
        // recorded on ConfigChannel is the one checked.
        val config = FlutterEngineCache.getInstance().get("flutter_engine")!!.dartExecutor.getCalls("ConfigChannel").last()
        assertEquals("setConfig", config.method)
        // The arguments arrive as a JSON string, so the id is matched as text.
        assertTrue((config.arguments as String).contains("\"entityId\":7"))
    }
}
