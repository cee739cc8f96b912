package com.fennoto.sdk.bluetooth;

/**
 * One-shot waiter for a GATT operation. The caller resets it, starts the operation and blocks in
 * waitForResult; GattCallbackHandler completes it with setResult from the Bluetooth thread.
 */
public class BleSession {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_TIMEOUT = 2;

    private boolean done = false;
    private boolean success = false;

    public synchronized void reset() {
        this.done = false;
        this.success = false;
    }

    /**
     * Only the first result after a reset counts; later ones are ignored.
     */
    public synchronized void setResult(boolean success) {
        if (this.done) {
            return;
        }
        this.success = success;
        this.done = true;
        notifyAll();
    }

    /**
     * Returns 0 when the operation succeeded, RESULT_FAILED when it reported failure and
     * RESULT_TIMEOUT when nothing arrived within timeoutMs. An interrupt counts as a timeout.
     */
    public synchronized int waitForResult(int timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!this.done) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return RESULT_TIMEOUT;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return RESULT_TIMEOUT;
            }
        }
        return this.success ? RESULT_OK : RESULT_FAILED;
    }

    /**
     * True when the operation since the last reset completed successfully.
     */
    public synchronized boolean succeeded() {
        return this.done && this.success;
    }
}
