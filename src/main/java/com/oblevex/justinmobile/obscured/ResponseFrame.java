package com.oblevex.justinmobile.obscured;

/**
 * The lock's answer as stored in the key: the first byte is the operation status. An empty frame
 * has no status.
 */
public class ResponseFrame {
    private final byte[] data;

    public ResponseFrame(byte[] data) {
        this.data = data;
    }

    public Byte getStatus() {
        if (data == null || data.length == 0) {
            return null;
        }
        return data[0];
    }

    public byte[] getData() {
        return data;
    }
}
