package com.oblevex.justinmobile.obscured;

/**
 * Link state shared by JustinBleService and the session on top of it: connected once the GATT
 * link is up, ready once its services are discovered.
 */
public class BleState {
    private volatile boolean connected = false;
    private volatile boolean ready = false;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
