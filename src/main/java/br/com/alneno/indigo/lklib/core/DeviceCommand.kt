/*
 * Names the commands a device can be asked to perform.
 */
package br.com.alneno.indigo.lklib.core

enum class DeviceCommand {
    READ_ROLL_COUNT,
    SEND_MESSAGE
}
