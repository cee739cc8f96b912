/*
 * Builds, for a product, the map from each GATT service UUID to the characteristic UUIDs to use
 * under it.
 */
package br.com.alneno.indigo.lklib

import br.com.alneno.indigo.lklib.entity.LKProductName

internal class LKServiceBuilder(_product: LKProductName) {

    private val productName: LKProductName = _product

    fun build(): Map<String, List<String>> {
        // LinkedHashMap keeps insertion order, so iteration yields UART, loop and device
        // information, then battery if it was added.
        val hashMap = LinkedHashMap<String, List<String>>()
        hashMap[LKBLEServices.UART_SERVICE.service] =
                listOf(LKBLECharacteristics.UART_RX_CHARACTERISTIC.characteristic,
                        LKBLECharacteristics.UART_TX_CHARACTERISTIC.characteristic)

        hashMap[LKBLEServices.LOOP_SERVICE.service] =
                listOf(LKBLECharacteristics.ROLL_COUNT_CHARACTERISTIC.characteristic)

        hashMap[LKBLEServices.DEVICE_INFORMATION_SERVICE.service] =
                listOf(LKBLECharacteristics.FIRMWARE_VERSION_CHARACTERISTIC.characteristic)

        // Only lkPlus, lkOne, lkSmart and lkBio get the battery service. Any other product leaves
        // the map with three entries.
        when (productName) {
            LKProductName.lkPlus,
            LKProductName.lkOne,
            LKProductName.lkSmart,
            LKProductName.lkBio ->  hashMap[LKBLEServices.BATTERY_SERVICE.service] =
                    listOf(LKBLECharacteristics.BATTERY_LEVEL_CHARACTERISTIC.characteristic)

            else -> {}
        }

        return hashMap
    }
}
