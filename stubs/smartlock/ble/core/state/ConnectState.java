// Stand-in for the Keystep vendor BLE library smartlock.ble.core (no source or artifact here):
// the states of a lock connection.
package smartlock.ble.core.state;

public enum ConnectState {
    CONNECT_INIT,
    CONNECT_PROCESS,
    CONNECT_SUCCESS,
    CONNECT_FAILURE,
    CONNECT_TIMEOUT
}
