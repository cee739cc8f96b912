// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// gives the one SDK manager.
package com.legic.mobile.sdk.api;

import android.content.Context;

import com.legic.mobile.sdk.api.exception.LegicMobileSdkException;

public class LegicMobileSdkManagerFactory {

    private static LegicMobileSdkManager instance;

    public static synchronized LegicMobileSdkManager getInstance(Context context) throws LegicMobileSdkException {
        if (instance == null) instance = new LegicMobileSdkManager(context);
        return instance;
    }
}
