/*
 * Runs a firmware update through the Nordic DFU library for one device and relays progress,
 * completion and errors to an LKDFUServiceCallback. run stores the callback and registers the
 * progress listener on the caller's context. It then configures and starts the DFU service for the
 * device's address. When the update completes or fails, the listener reports it and unregisters
 * itself with the saved context, which is then cleared.
 */
package br.com.alneno.indigo.lklib.core

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import br.com.alneno.indigo.lklib.entity.LKCommDevice
import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

class LKDFUService : DfuBaseService() {

    var dfuServiceInitiator: DfuServiceInitiator? = null
    var dfuServiceController: DfuServiceController? = null
    var callback: LKDFUServiceCallback? = null
    /**
     * Holds the context the listener was registered with, so unregistering uses the same one.
     */
    private var listenerContext: Context? = null

    private val progressListener: DfuProgressListener = object : DfuProgressListenerAdapter() {
        override fun onDfuCompleted(deviceAddress: String) {
            super.onDfuCompleted(deviceAddress)
            callback?.onCompleted()
            unregisterProgressListener()
        }

        override fun onError(
            deviceAddress: String,
            error: Int,
            errorType: Int,
            message: String
        ) {
            super.onError(deviceAddress, error, errorType, message)
            callback?.onError(message)
            unregisterProgressListener()
        }

        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal)
            // Only the percentage is forwarded; speeds and part counts are dropped.
            callback?.onProgressChanged(percent)
        }
    }

    fun run(
        context: Context,
        commDevice: LKCommDevice,
        firmwarePath: Uri,
        callback: LKDFUServiceCallback
    ) {
        this.callback = callback

        listenerContext = context
        DfuServiceListenerHelper.registerProgressListener(context, progressListener)

        // If commDevice.device is null, no update is started.
        commDevice.device?.let {
            dfuServiceInitiator = DfuServiceInitiator(it.address).also { initiator ->
                initiator.setDisableNotification(true)
                // The same Uri supplies the zip content and, through its path, the file path.
                initiator.setZip(firmwarePath, firmwarePath.path)

                // Notification channels exist only from Android O, so the channel is created only
                // on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DfuServiceInitiator.createDfuNotificationChannel(context)
                }
            }
            dfuServiceController = dfuServiceInitiator?.start(context, LKDFUService::class.java)
            dfuServiceController?.resume()
        }
    }

    private fun unregisterProgressListener() {
        listenerContext?.let { DfuServiceListenerHelper.unregisterProgressListener(it, progressListener) }
        listenerContext = null
    }

    override fun getNotificationTarget(): Class<out Activity>? {
        return null
    }

    override fun isDebug(): Boolean {
        return false
    }
}
