package com.oblevex.justinmobile.obscured;

/**
 * Names the tag of a mobile key to read. DEFAULT_TAG holds the lock's answer to the last session.
 */
public class KeyTagRequest {
    public static final int DEFAULT_TAG = 0;

    private final int tag;

    public KeyTagRequest(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
