package com.oblevex.justinmobile.obscured;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.oblevex.justinmobile.sdk.ble.JustinBleService;
import com.oblevex.justinmobile.sdk.model.MobileKey;

/**
 * A key session with one lock over a connected JustinBleService. Subclasses listen to the
 * service's broadcasts through gattReceiver and drive the key stack.
 */
public abstract class BaseJustinSession {
    protected final Context context;
    protected final JustinBleService service;
    protected final SessionOptions options;
    /**
     * The service's link state; the session clears it when it ends.
     */
    protected final BleState bleState;
    protected BroadcastReceiver gattReceiver;
    protected MobileKey mobileKey;
    /**
     * Set when the session starts and cleared once a write to the lock has finished.
     */
    protected boolean awaitingWrite;

    protected BaseJustinSession(Context context, JustinBleService service, SessionOptions options) {
        this.context = context;
        this.service = service;
        this.options = options;
        this.bleState = service.getBleState();
    }

    public abstract void startSession(MobileKey key);

    /**
     * Stops listening to the service.
     */
    public void release() {
        clearState();
    }

    /**
     * Unregisters gattReceiver if it is registered; startSession registers it again.
     */
    protected void clearState() {
        if (gattReceiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(gattReceiver);
        } catch (IllegalArgumentException notRegistered) {
            // already unregistered
        }
    }

    /**
     * Trying again is safe while nothing has been written to the lock.
     */
    protected boolean isRetryable() {
        return awaitingWrite;
    }
}
