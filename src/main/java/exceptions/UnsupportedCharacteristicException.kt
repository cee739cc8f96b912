/*
 * Unchecked exception for an unsupported characteristic, which it does not keep as a property.
 */
package exceptions

import ble.Characteristic

class UnsupportedCharacteristicException(characteristic: Characteristic) : RuntimeException()
