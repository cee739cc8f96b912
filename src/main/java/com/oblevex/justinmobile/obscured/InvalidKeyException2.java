package com.oblevex.justinmobile.obscured;

/**
 * The lock or the key stack rejected the mobile key.
 */
public class InvalidKeyException2 extends Exception {
    public InvalidKeyException2(String message) {
        super(message);
    }
}
