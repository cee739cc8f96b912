/*
 * Runs device commands one at a time. Callers queue commands, a single slot holds the running one,
 * and every reply or failure from the peripheral arrives through one shared channel. A loop
 * started when the runner is created reads that channel. A command in roll count state first asks
 * the device for its roll count; the reply is stored, the command message is mounted, and the
 * command is queued again in ready state to be sent. Each reply or final failure frees the slot
 * and calls execute, which takes the next queued command, so the loop and execute together work
 * through the queue.
 */
package br.com.alneno.indigo.lklib.commands

import android.util.Log
import br.com.alneno.indigo.lklib.LKLib
import br.com.alneno.indigo.lklib.LKLibEvents
import br.com.alneno.indigo.lklib.core.DeviceCommand
import br.com.alneno.indigo.lklib.core.DeviceState
import br.com.alneno.indigo.lklib.message.LKMessageSource
import app.comm.CommandQueue
import app.comm.PendingCommand
import app.comm.PeripheralSession
import app.comm.TransportWorker
import app.errors.MessageParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import message.PublicMessage
import kotlin.coroutines.CoroutineContext

/**
 * The private constructor leaves the holder object as the only way to build the runner, and the
 * init block starts the reply loop as soon as it is built.
 */
class LKCommandRunner private constructor(): CoroutineScope {

    companion object {
        /**
         * The runner is built on the first read of instance, so the reply loop does not run before
         * that.
         */
        val instance by lazy {
            Holder.RUNNER
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Must stay declared above the init block, because properties and init blocks initialize in
     * order and the launch in init reads coroutineContext, which reads job. As a SupervisorJob, it
     * keeps a failing child coroutine from cancelling the reply loop.
     */
    private val job = SupervisorJob()

    private val processor = CommandQueue()

    /**
     * The single running slot; null means idle. execute fills it only when it is empty, and the
     * reply loop clears it once the command finishes.
     */
    private var currentCommand: PendingCommand? = null

    /**
     * Shared with every session made in enqueue. This channel has no buffer, so a session's send
     * waits until the loop receives it. A failure Result takes the retry path.
     */
    private val commandChannel = Channel<Result<ByteArray>>()

    /**
     * Reset to 2 by execute on each dequeue, so a command gets up to three sends per dequeue.
     */
    private var retriesRemaining = 2

    private val mutex = Mutex()

    init {

        launch {
            _parsePeripheralChannel()
        }

    }

    private suspend fun _parsePeripheralChannel() {

        try {

            while (true) {

                val message = commandChannel.receive()

                val exception = message.exceptionOrNull()

                if (exception != null) {

                    Log.d("LKLIB","Fail to Run Command ${currentCommand} with Error ${exception}, Attempts Remaining ${retriesRemaining}")

                    // Resend the same command after a short pause while attempts remain
                    if (retriesRemaining > 0) {

                        Log.d("LKLIB", "Retrying Command ${currentCommand}")

                        retriesRemaining--

                        delay(500L)

                        // Resends in the command's current state, so a failed roll count request
                        // is retried as a roll count request, not as a send.
                        dispatchCommand()

                        continue

                    } else {

                        Log.d("LKLIB","Fail to Run Command ${currentCommand} with Error ${exception}, Attempts Remaining ${retriesRemaining}")

                        // Once both retries have failed, the command is told of the error, the
                        // slot is cleared and the next queued command starts.
                        currentCommand?.command?.onCommunicationError()

                        mutex.withLock {
                            currentCommand = null
                        }

                        execute()

                        continue

                    }

                }

                val byteMessage = message.getOrNull()!!

                Log.d("LKLIB", "Message Received for Running Command: ${currentCommand}, message: ${byteMessage}")

                // A reply that arrives while no command is running is dropped.
                val runningCommand = currentCommand ?: continue

                val command = runningCommand.command

                // The reply to a roll count request: store it, mount the command message and queue the command again
                if (runningCommand.state == DeviceState.GET_ROLL_COUNT) {

                    Log.d("LKLIB", "Setting Running Command to Null due Mount Message State")
                    // The slot is freed before mounting, so the execute below can start another
                    // queued command while this one mounts; onMounted later queues this command
                    // again as READY.
                    currentCommand = null

                    execute()

                    // The raw reply bytes are kept as the roll count that the USER and ADMIN
                    // decrypt branches need on the later reply.
                    command.device.rollCount = byteMessage
                    command.mountMessage(object: LKCommand.MountMessageCallback {
                        override fun onError() {

                            Log.d("LKLIB", "Command Message Has Failed to Mount")

                            // A mount failure only reports the error; the command is not queued
                            // again.
                            runningCommand.command.onCommunicationError()
                        }

                        override fun onMounted(message: ByteArray?) {

                            Log.d("LKLIB", "Message Mounted with Success")

                            runningCommand.state = DeviceState.READY

                            // enqueue and execute suspend, so the callback launches a coroutine in
                            // this scope to run them.
                            launch {
                                processor.enqueue(pending = runningCommand)
                                execute()
                            }

                        }

                    })

                } else {

                    try {

                        // How the payload is read depends on the source. SERVER keeps the raw
                        // bytes, USER decrypts with the key and roll count, and ADMIN also needs
                        // the admin key. PUBLIC takes the payload. A missing key or roll count, or
                        // any other source, leaves dataResponse null.
                        val lkMessage = PublicMessage(byteMessage)

                        val dataResponse: ByteArray?

                        if (lkMessage.source == LKMessageSource.SERVER) {
                            dataResponse = lkMessage.rawMessage
                        } else if (lkMessage.source == LKMessageSource.USER) {
                            val key = command.device.key
                            val rollCount = command.device.rollCount
                            dataResponse = if (key != null && rollCount != null) lkMessage.decryptAsUser(key, rollCount) else null
                        } else if (lkMessage.source == LKMessageSource.ADMIN) {
                            val key = command.device.key
                            val adminKey = command.device.adminKey
                            val rollCount = command.device.rollCount
                            dataResponse = if (key != null && rollCount != null && adminKey != null) lkMessage.decryptAsAdmin(adminKey, key, rollCount) else null
                        } else if (lkMessage.source == LKMessageSource.PUBLIC) {
                            dataResponse = lkMessage.getPayload()
                        } else {
                            dataResponse = null
                        }

                        // A null payload or a null source is reported as a communication error
                        // instead of a response.
                        if (dataResponse == null || lkMessage.source == null) {

                            Log.d("LKLIB", "Device responded with Error: On Communication Error")

                            command.onCommunicationError()

                        } else {

                            Log.d("LKLIB", "Device Responded with Success: ${dataResponse}")

                            command.treatResponse(dataResponse, lkMessage.source!!)

                            // Runs before the slot is cleared, because logMessagePrefix reads the
                            // command from currentCommand.
                            logMessagePrefix(dataResponse)

                        }

                    } catch (exception: MessageParseException) {

                        Log.d("LKLIB", "Device responded with Error: LKMessageParseException")

                        command.onCommunicationError()

                    }

                    Log.d("LKLIB", "Setting Running Command to Null due Response Received")
                    currentCommand = null

                    execute()

                }

            }

        } catch (exception: ClosedReceiveChannelException) {

            // The loop has ended here, so no later replies are read; the slot is freed and execute
            // starts the next command.
            Log.d("LKLIB", "Setting Running Command to Null due Closed Channel")

            Log.d("LKLIB","Device responded with Error: ClosedReceiveChannelException")

            mutex.withLock {
                currentCommand = null
            }

            execute()

        }

    }

    private suspend fun dispatchCommand() {

        when (currentCommand?.state ?: return) {

            DeviceState.GET_ROLL_COUNT -> {

                // The mode is set before connecting, so the connection reads the roll count.
                currentCommand!!.peripheralInteractor.mode = DeviceCommand.READ_ROLL_COUNT

                currentCommand!!.peripheralInteractor.bleDevice.connect()
            }

            DeviceState.READY -> {

                withContext(Dispatchers.Default) {

                    // A new worker is built for every send, retries included, from the command's
                    // session and command data.
                    val worker = TransportWorker(currentCommand!!.peripheralInteractor, currentCommand!!.command.commandData)

                    worker.sendMessage()

                }
            }

            // Other states need nothing sent
            else -> {}

        }

    }

    /**
     * Returns at once; the session and pending command are built in a coroutine. If LKLib provides
     * no context, the command is dropped and never gets a callback.
     */
    fun enqueue(command: LKCommand) {

        launch {

            val device = command.device

            val context = LKLib.provideContext() ?: return@launch

            val session = PeripheralSession(commDevice = device, context = context, commResponseChannel = commandChannel)

            val pendingCommand = PendingCommand(command = command, peripheralInteractor = session)

            processor.enqueue(pendingCommand)

            execute()

        }


    }

    suspend fun execute() = withContext(Dispatchers.Default) {

        // Only dequeues when the slot is free. Otherwise the loop calls execute again after the
        // current reply. The check is under the lock, so two executes can't both dequeue.
        mutex.withLock {
            if (currentCommand != null) return@withContext
            currentCommand = processor.dequeueNext()
            // Each new dequeue restores two retries, including a roll count command that comes
            // back as READY.
            retriesRemaining = 2
        }

        Log.d("LKLIB", "Running Command State Due Execute: ${currentCommand}")

        // Runs outside the lock; dispatchCommand returns at once if the slot is still empty.
        dispatchCommand()

    }

    /**
     * Logs the first four bytes of a response, decoded as UTF-8, as an event for the running
     * command and its device id. Shorter responses, or an empty slot, log nothing. For a 10-byte
     * response, bytes 0 to 3 form the prefix.
     */
    private fun logMessagePrefix(message: ByteArray) {
        if (message.size < 4) {
            return
        }

        val prefix = message.copyOfRange(fromIndex = 0, toIndex = 4)

        val prefixStr = String(prefix,  Charsets.UTF_8)

        val device = currentCommand?.command ?: return

        LKLibEvents.logLKMessage(device, device.device.id, prefixStr)

    }

    private object Holder {
        val RUNNER = LKCommandRunner()
    }
}
