package br.com.alneno.indigo.lklib.commands

import android.util.Log
import br.com.alneno.indigo.lklib.entity.LKCommDevice
import br.com.alneno.indigo.lklib.message.LKMessageSource

/**
 * Client has to Override this class to give a implementation for the LKCommand.
 * This class gives to the client the ability to choose treatResponse on a custom way.
 */
abstract class LKCommand {

    /** User Id */
    var userId = 0
    /** Device */
    lateinit var device: LKCommDevice
    /**
     * Starts empty, so a command that never sets it carries no extra data.
     */
    var commandData = ByteArray(0)

    /**
     * This method gives to the client the ability to do something after the message has
     * being mounted. Call mountMessageCallback.onMounted(ByteArray) or mountMessageCallback.onError() to
     * to give the feedback back to the manager.
     */
    abstract fun mountMessage(mountMessageCallback: MountMessageCallback)

    /**
     * This method gives to the client the ability to treat a response.
     */
    abstract fun treatResponse(response: ByteArray, responseSource: LKMessageSource)

    /**
     * onCommunicationError reports through this listener, so it must be available by the time a
     * transport failure is reported.
     */
    abstract val listener: LKCommandListener

    /*== Errors ==*/
    /**
     * Enumeration for representing possible error while running the command.
     */
    enum class Error {
        /**
         * The command response is invalid.
         */
        INVALID_RESPONSE,

        /**
         * The command is invalid.
         */
        INVALID_REQUEST,

        /**
         * An error ocurred during communication.
         */
        COMMUNICATION_ERROR,

        /**
         * An error ocurred during communication with the server.
         */
        SERVER_COMM_ERROR,

        /**
         * Valid command invoked by user unauthorized to do so.
         */
        UNAUTHORIZED
    }

    /**
     * Listener that will receive the command response-depending callbacks.
     */
    interface LKCommandListener {

        /**
         * Called when a error occurs while performing the command.
         */
        fun onError(error: Error)
    }

    /**
     * Command message mounting callback.
     */
    interface MountMessageCallback {
        /**
         * To be called after the command message has been mounted.
         *
         * @param message Command mounted message
         */
        fun onMounted(message: ByteArray?)

        /**
         * To be called in case of a failure while message mount.
         */
        fun onError()
    }

    /**
     * Every transport failure reaches the listener as COMMUNICATION_ERROR; no other detail is
     * passed on.
     */
    fun onCommunicationError() {
        Log.d("LKLIB", "Calling Listener "+listener+" with Communication Error")
        listener.onError(Error.COMMUNICATION_ERROR)
    }
}
