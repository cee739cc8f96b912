// Stand-in for the Keystep vendor BLE library smartlock.ble.core (no source or artifact here):
// told when a connection to a lock does not come up in time.
package smartlock.ble.core.callback;

public interface ConnectCallback {
    void onConnectTimeout();
}
