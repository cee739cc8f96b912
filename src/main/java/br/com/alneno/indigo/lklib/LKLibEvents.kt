/*
 * Static relay to the single installed LKEventLogger. Until installEventLogger runs, each call is
 * dropped without error, so logging early does no harm but records nothing.
 */
package br.com.alneno.indigo.lklib

import br.com.alneno.indigo.lklib.commands.LKCommand

import kotlin.jvm.JvmStatic

object LKLibEvents {

    private var logger: LKEventLogger? = null

    @JvmStatic
    fun logCommunicationError(command: LKCommand, timeout: Boolean, doorId: Int) {
        logger?.logCommunicationError(command, timeout, doorId)
    }

    @JvmStatic
    fun logLKMessage(command: LKCommand, doorId: Int, messageType: String) {
        logger?.logLKMessage(command, doorId, messageType)
    }

    @JvmStatic
    fun logServerError(errorCode: Int, errorDescription: String?) {
        logger?.logServerError(errorCode, errorDescription)
    }

    /**
     * A later call replaces the earlier logger, and events from then on go only to the new one.
     */
    fun installEventLogger(logger: LKEventLogger) {
        this.logger = logger
    }

    fun logCharacteristicExtractionFailure(characteristic: String) {
        logger?.logCharacteristicExtractionFailure(characteristic)
    }

    fun logGattError(status: Int) {
        logger?.logGattError(status)
    }

}
