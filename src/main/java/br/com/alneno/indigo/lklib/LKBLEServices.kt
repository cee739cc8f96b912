/*
 * UUID strings of known GATT services. LKServiceBuilder uses every entry except DFU_SERVICE as a
 * map key.
 */
package br.com.alneno.indigo.lklib

enum class LKBLEServices(val service: String) {
    LOOP_SERVICE("000001ba-0000-1000-8000-00805f9b34fb"),
    DFU_SERVICE("0000fe59-0000-1000-8000-00805f9b34fb"),
    BATTERY_SERVICE("0000180f-0000-1000-8000-00805f9b34fb"),
    UART_SERVICE("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
    DEVICE_INFORMATION_SERVICE("0000180a-0000-1000-8000-00805f9b34fb")
}
