// Stand-in for the Keystep vendor BLE library smartlock.ble.core (no source or artifact here):
// hex conversion and the standard BLE advertisement layout.
package smartlock.ble.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class HexUtil {

    /**
     * Two hex digits per byte; a trailing odd digit is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Two upper-case hex digits per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Splits an advertisement into its structures (length, type, data), keyed by type. Parsing
     * stops at the first zero length or at a structure running past the end.
     */
    public static Map<Integer, byte[]> parseScanRecord(byte[] scanRecord) {
        Map<Integer, byte[]> fields = new LinkedHashMap<>();
        if (scanRecord == null) {
            return fields;
        }
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            byte[] data = new byte[length - 1];
            System.arraycopy(scanRecord, index + 2, data, 0, length - 1);
            fields.put(type, data);
            index += length + 1;
        }
        return fields;
    }
}
