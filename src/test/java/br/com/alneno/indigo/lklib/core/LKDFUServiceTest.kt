/*
 * Checks, under Robolectric, that starting a firmware upload for a lock sends a start-service
 * intent to the LKDFUService class itself, carrying the lock's Bluetooth address, and that the
 * manifest declares that service. The callback does nothing, because only the queued intent is
 * inspected.
 */
package br.com.alneno.indigo.lklib.core

import android.bluetooth.BluetoothAdapter
import android.net.Uri
import br.com.alneno.indigo.lklib.entity.LKCommDevice
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A lock's firmware update runs in the app's own DFU service, declared in the manifest. */
@RunWith(RobolectricTestRunner::class)
class LKDFUServiceTest {

    @Test
    fun firmwareUploadStartsTheDeclaredDfuServiceForTheLock() {
        val app = RuntimeEnvironment.getApplication()
        // The lock is given a Bluetooth device with a fixed hardware address, so the assertion
        // below can compare the address the upload intent carries.
        val lock = LKCommDevice(byteArrayOf(1, 2, 3)).apply { device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01") }
        LKDFUService().run(app, lock, Uri.parse("file:///sdcard/lock-firmware.zip"), object : LKDFUServiceCallback {
            override fun onProgressChanged(progress: Int) {}
            override fun onError(errorMsg: String) {}
            override fun onCompleted() {}
        })

        // Robolectric records started services instead of running them, so the upload's intent is
        // read from that queue.
        val started = shadowOf(app).nextStartedService
        assertEquals(LKDFUService::class.java.name, started.component!!.className)
        assertEquals("AA:BB:CC:DD:EE:01", started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        // resolveService returns null when no manifest entry matches, so this fails for an intent
        // that could never start on a device.
        assertNotNull(app.packageManager.resolveService(started, 0))
    }
}
