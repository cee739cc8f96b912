package com.zalletra.forms

import android.Manifest
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.zalletra.app.AppRun
import com.zalletra.app.allViews
import com.zalletra.app.t
import com.zalletra.common.Registry
import com.zalletra.common.activities.ScannerViewActivity
import com.zalletra.features.clickable
import com.zalletra.home.HomeActivity
import com.zalletra.requests.RequestFormActivity
import com.zalletra.requests.RequestsFormFragment
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QRScanTest {

    /** The table QR scanned in a table-order form of the restaurant (app 101) fills the form's table field. */
    @Test
    fun aScannedTableCodeFillsTheTableField() {
        val run = AppRun().launch()
        val home = run.until(HomeActivity::class.java, 60)
        run.enterPin(home, "4321")
        run.until(60) { Registry.appId == 101 && it is HomeActivity && it !== home }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val order = RequestsFormFragment.Builder().apply { requestTypeId = RequestsFormFragment.FormType.TABLE_ORDER.ordinal }
        run.start(order.newIntent(home))
        val form = run.until(RequestFormActivity::class.java)
        run.until { clickable(form, t("Label_wdaa_form_scan_qrcode")) != null }
        clickable(form, t("Label_wdaa_form_scan_qrcode"))!!.performClick()

        // The camera is a device: the scanner is handed the code its decoder reads off the table's QR.
        val scanner = run.until(ScannerViewActivity::class.java)
        scanner.handleResult(Result("https://link.lodging.example/RIB12", null, null, BarcodeFormat.QR_CODE))
        shadowOf(form).receiveResult(scanner.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        run.until { form.window.decorView.allViews().filterIsInstance<QRReaderField>().single().result == "12" }

        // An optional choice with nothing to choose from yet has no result.
        assertNull(SpinnerSelectField(form, FormField(FormFieldType.SELECT(emptyList()), null, false, null, null, null, null, true)).result)
    }
}
