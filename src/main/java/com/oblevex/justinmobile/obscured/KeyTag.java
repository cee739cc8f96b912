package com.oblevex.justinmobile.obscured;

/**
 * The value of one tag of a mobile key.
 */
public class KeyTag {
    private final byte[] bytes;

    public KeyTag(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
