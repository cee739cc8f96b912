package com.oblevex.justinmobile.obscured;

/**
 * The key stack cannot go on with the session.
 */
public class StackException extends Exception {
    public StackException(String message) {
        super(message);
    }
}
