/*
 * Two static helpers: a null-aware byte array equality check and a timestamp of the current local
 * time to the millisecond.
 */
package com.fennoto.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * Two nulls are equal and one null is unequal. The same array is equal at once. Otherwise
     * lengths and every byte must match, e.g. {1,2} against {1,3} returns false at index 1.
     */
    public static boolean compareBytes(byte[] first, byte[] second) {
        boolean result;
        if (first == null && second == null) {
            result = true;
        } else if (first != null && second != null) {
            if (first == second) {
                result = true;
            } else if (first.length != second.length) {
                result = false;
            } else {
                int length = first.length;
                int index = 0;
                while (index < length) {
                    if (first[index] != second[index]) {
                        return false;
                    }

                    ++index;
                }

                result = true;
            }
        } else {
            result = false;
        }

        return result;
    }

    public static String getCurrentDateTime() {
        // Builds a new formatter on each call, using the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis()));
    }
}
