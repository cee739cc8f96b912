/*
 * Leaves both ends of the exchange to the caller: the listener builds the outgoing bytes from the
 * device and user id, and it receives the raw reply and its source untouched.
 */
package br.com.alneno.indigo.lklib.commands.implementations

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.entity.LKCommDevice
import br.com.alneno.indigo.lklib.message.LKMessageSource

class LKCustomCommand(
        override val listener: Listener)
    : LKCommand() {

    private val customCommandListener = listener

    override fun mountMessage(mountMessageCallback: LKCommand.MountMessageCallback) {
        customCommandListener.mountMessage(this.device, this.userId, object : LKCustomCommandMountedMessageCallback {
            override fun onError() {
                mountMessageCallback.onError()
            }

            // A null message still reaches onMounted, but commandData is only overwritten for a
            // non-null one, so it keeps whatever value it held before.
            override fun onMounted(message: ByteArray?) {
                if (message != null) {
                    commandData = message
                }

                mountMessageCallback.onMounted(message)
            }
        })
    }

    override fun treatResponse(response: ByteArray, responseSource: LKMessageSource) {
        customCommandListener.onResult(response, responseSource)
    }

    interface Listener : LKCommandListener {

        fun mountMessage(device: LKCommDevice, userId: Int, mountMessageCallback: LKCustomCommandMountedMessageCallback)
        fun onResult(response: ByteArray, responseSource: LKMessageSource)
    }

    /**
     * Bridges the listener's result back into the LKCommand mount callback.
     */
    interface LKCustomCommandMountedMessageCallback {

        fun onMounted(message: ByteArray?)
        fun onError()
    }
}
