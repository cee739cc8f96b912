/*
 * UUID strings of the GATT characteristics the library uses. LKServiceBuilder groups them under
 * their service UUIDs.
 */
package br.com.alneno.indigo.lklib

enum class LKBLECharacteristics(val characteristic: String) {
    FIRMWARE_VERSION_CHARACTERISTIC("00002a26-0000-1000-8000-00805f9b34fb"),
    UART_RX_CHARACTERISTIC("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
    UART_TX_CHARACTERISTIC("6e400003-b5a3-f393-e0a9-e50e24dcca9e"),
    BATTERY_LEVEL_CHARACTERISTIC("00002a19-0000-1000-8000-00805f9b34fb"),
    ROLL_COUNT_CHARACTERISTIC("000001bc-0000-1000-8000-00805f9b34fb")
}
