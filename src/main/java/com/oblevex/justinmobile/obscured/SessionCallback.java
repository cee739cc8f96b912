package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

/**
 * Receives the end of a key session: the lock's response (accepted or rejected), or an error and
 * whether trying again is safe.
 */
public interface SessionCallback {
    void onResponse(ResponseFrame response);

    void onError(JustinException e, boolean retryable);
}
