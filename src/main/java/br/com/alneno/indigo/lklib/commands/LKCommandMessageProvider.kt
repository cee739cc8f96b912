package br.com.alneno.indigo.lklib.commands

import br.com.alneno.indigo.lklib.entity.LKCommDevice

/**
 * Command message provider, implemented for each user role, builds a command message
 * for a specific device.
 *
 */
abstract class LKCommandMessageProvider {

    /** Device */
    @JvmField
    var _device: LKCommDevice? = null
    /** User Id */
    @JvmField
    var _userId: Int = 0

    /** Error */
    enum class Error {
        /**
         * Communication with server failed
         */
        FAILED_SERVER_CONNECTION,

        /**
         * Unauthorized operation
         */
        UNAUTHORIZED_OPERATION,

        /**
         * Encryption failed
         */
        FAILED_ENCRYPTION,

        /**
         * Unk Error
         */
        UNKNOWN
    }

    /**
     * Command message callback.
     */
    interface Callback {
        /**
         * To be called after the command message has been mounted.
         *
         * @param message Command mounted message
         */
        fun onMounted(message: ByteArray, waitingMessageId: String?)

        /**
         * To be called in case of a failure while message mount.
         */
        fun onError(error: Error)
    }

    /**
     * Build a message for the remote unlock command.
     *
     * @param callback Message mounting callback
     */
    abstract fun buildUnlockMessage(callback: Callback)

    /**
     * Build a message for the DFU command.
     *
     * @param callback Message mounting callback
     */
    abstract fun buildDFUMessage(callback: Callback)

    /**
     * Build a message for the custom command.
     *
     * @param command Command name
     * @param commandData Command data
     * @param callback Message mounting callback
     */
    abstract fun buildCustomMessage(command: String, commandData: ByteArray, callback: Callback)

    /**
     * Build a message for the set time command.
     *
     * @param callback Message mounting callback
     */
    abstract fun buildSetTimeMessage(callback: Callback)

    /**
     * Build a message for the set time zone command.
     *
     * @param callback Message mounting callback
     */
    abstract fun buildSetTimezoneMessage(callback: Callback)

    /**
     * Build a message for the check timer command.
     *
     * @param callback Message mounting callback
     */
    abstract fun buildCheckTimerMessage(callback: Callback)

    /**
     * Build a message for the disable timer command.
     *
     * @param callback Message mounting callback
     */
    abstract fun buildDisableTimerMessage(callback: Callback)

    /**
     * Build a message for the set schedule timer command.
     *
     * @param startTime Schedule timer start
     * @param duration Schedule timer duration
     * @param callback Message mounting callback
     */
    abstract fun buildScheduleTimerMessage(
        startTime: Int,
        duration: Int,
        callback: Callback
    )
}
