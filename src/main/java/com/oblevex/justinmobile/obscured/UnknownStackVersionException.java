package com.oblevex.justinmobile.obscured;

/**
 * The lock speaks a stack version the key stack does not know.
 */
public class UnknownStackVersionException extends Exception {
    public UnknownStackVersionException(String message) {
        super(message);
    }
}
