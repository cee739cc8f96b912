/*
 * Pairs a command with its session, a fresh random UUID identity, and a queue state starting at
 * GET_ROLL_COUNT.
 */
package app.comm

import br.com.alneno.indigo.lklib.commands.LKCommand
import br.com.alneno.indigo.lklib.core.DeviceState
import java.util.UUID

class PendingCommand(
    var command: LKCommand,
    var peripheralInteractor: PeripheralSession
) {
    val uuid: UUID = UUID.randomUUID()
    var state: DeviceState = DeviceState.GET_ROLL_COUNT

}
