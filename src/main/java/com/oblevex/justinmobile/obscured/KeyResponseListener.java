package com.oblevex.justinmobile.obscured;

/**
 * Told by the key stack how the exchange with the lock ended.
 */
public interface KeyResponseListener {
    /**
     * Reports the answer stored in the key, or the error code set before.
     */
    void handleKeyResponse();

    void setErrorCode(int code);
}
