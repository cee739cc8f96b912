/*
 * Callback set for library diagnostics. An app installs it through LKLib.installEventLogger, and
 * LKLibEvents forwards each event to it.
 */
package br.com.alneno.indigo.lklib

import br.com.alneno.indigo.lklib.commands.LKCommand

interface LKEventLogger {

    fun logCommunicationError(command: LKCommand, timeout: Boolean, doorId: Int)

    fun logLKMessage(command: LKCommand, doorId: Int, error: String?)

    fun logServerError(errorCode: Int, errorDescription: String?)

    fun logCharacteristicExtractionFailure(characteristic: String)

    fun logGattError(status: Int)

}
