/*
 * Keeps pending device commands in one ordered list and picks the next one to run, with every
 * access to the list done while holding the same mutex. enqueue places a command by its state:
 * READY and roll-count commands go near the front next to others of their state, and CONNECTING
 * commands go to the back. dequeueNext scans from the front and removes the first READY command,
 * or the first command that no other non-roll-count command for the same device serial blocks.
 */
package app.comm

import android.util.Log
import br.com.alneno.indigo.lklib.core.DeviceState
import java.util.Arrays
import java.util.Collections
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CommandQueue {
    private val queue = Collections.synchronizedList(mutableListOf<PendingCommand>())
    private val mutex = Mutex()

    suspend fun enqueue(pending: PendingCommand) {
        mutex.withLock {
            // Replace if same UUID already exists
            queue.removeAll { it.uuid == pending.uuid }

            when (pending.state) {

                // Roll-count commands go to the position of the last roll-count command, else to the front
                DeviceState.GET_ROLL_COUNT -> {
                    // indexOfLast gives -1 when there is no match; otherwise the new command goes
                    // before the last roll-count one, e.g. [R1, R2, C] becomes [R1, new, R2, C].
                    val setupInsertIndex = queue.indexOfLast {
                        it.state == DeviceState.GET_ROLL_COUNT
                    }

                    if (setupInsertIndex == -1) {
                        queue.add(0, pending)
                    } else {
                        queue.add(index = setupInsertIndex, pending)
                    }
                }

                // Appended at the end
                DeviceState.CONNECTING -> {
                    queue.add(pending)
                }

                // READY commands go right after the last READY command
                DeviceState.READY -> {
                    // Example: with [READY a, ROLL b] the last READY is at 0, so a new READY is
                    // inserted at index 1, giving [a, new, b].
                    val setupInsertIndex = queue.indexOfLast {
                        it.state == DeviceState.READY
                    }
                    // No READY commands exist: front
                    if (setupInsertIndex == -1) {
                        queue.add(0, pending)
                    } else {
                        //READY commands exist: after last READY
                        queue.add(index = setupInsertIndex + 1, pending)
                    }
                }
            }
        }
    }


    /**
     * Returns null when the queue is empty or when every entry is blocked.
     */
    suspend fun dequeueNext(): PendingCommand? = mutex.withLock {
        Log.d("LKLIB", "Commands on Queue: $queue")
        if (queue.size == 0) {
            return@withLock null
        } else {
            for ((idx, command) in queue.withIndex()) {
                if (command.state == DeviceState.READY) {
                    if (idx < queue.size) {
                        queue.removeAt(idx)
                    }
                    return@withLock command
                }
                // The search covers the whole queue, including the current entry, so a CONNECTING
                // entry matches itself and is passed over; a roll-count entry is returned only
                // when no READY or CONNECTING command for the same serial is queued.
                val foundMatchingCommand = queue.firstOrNull { cmd ->
                    Arrays.equals(
                        cmd.command.device.serial,
                        command.command.device.serial
                    ) && cmd.state != DeviceState.GET_ROLL_COUNT
                }
                if (foundMatchingCommand == null) {
                    queue.removeAt(idx)
                    return@withLock command
                }
            }
        }
        return@withLock null
    }
}
