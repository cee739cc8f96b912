package com.zalletra.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import com.zalletra.Pin
import com.zalletra.common.Registry
import com.zalletra.home.HomeActivity
import com.zalletra.services.ConfigurationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PinTest {

    @Test
    fun aPinEnteredSwitchesTheAppAndSyncsIt() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)

        Pin.showPinDialog(home)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        run.until { true }
        dialog.allViews().filterIsInstance<EditText>().first().setText("4321")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        run.until(30) { Registry.appId == 101 && it is HomeActivity && it !== home }
        assertEquals(101, ConfigurationManager.getConfiguration()!!.id)
    }
}
