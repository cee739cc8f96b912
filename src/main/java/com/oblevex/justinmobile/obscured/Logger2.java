package com.oblevex.justinmobile.obscured;

import android.util.Log;

/**
 * Writes the SDK's messages to logcat under the owning class's name.
 */
public class Logger2 {
    private final String tag;

    Logger2(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }
}
