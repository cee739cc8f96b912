package com.oblevex.justinmobile.obscured;

import android.util.Pair;

import com.oblevex.justinmobile.sdk.model.MobileKey;

/**
 * Asked by the key stack for the key of the session and the protocols it may speak.
 */
public interface KeySessionListener {
    MobileKey getKey();

    String[] getSupportedProtocols();

    Pair<MobileKey, Boolean> requestRwKey(String lockId);
}
