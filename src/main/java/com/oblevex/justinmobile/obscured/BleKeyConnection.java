/*
 * Runs a mobile-key exchange over Bluetooth Low Energy. startSession stores the key, creates a
 * fresh BleStack, registers a broadcast receiver and turns on notifications for the response
 * characteristic. Each ACTION_DATA_AVAILABLE broadcast carries hex text, which writeStackPayload
 * decodes, passes through the stack and writes back to the TX characteristic. A disconnect, any
 * failed step, or release while connected goes through reset, which drops the stack and calls
 * handleKeyResponse, so the SessionCallback learns the outcome through onResponse or onError.
 * Failures store a code in errorCode before resetting, and that code is reported when the response
 * frame has no status.
 */
package com.oblevex.justinmobile.obscured;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import com.google.common.base.Optional;
import com.oblevex.justinmobile.sdk.ble.JustinBleService;
import com.oblevex.justinmobile.sdk.common.OpResult;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;

import java.util.List;
import java.util.UUID;

/**
 * Handles a key session over Bluetooth Low Energy.
 */
public class BleKeyConnection extends BaseJustinSession implements KeyResponseListener, KeySessionListener {

    private final Logger2 log = LoggerFactory2.getLogger(BleKeyConnection.class);

    private BleStack stack;
    /**
     * Code reported when the response frame has no status. It starts at 400 and holds whatever
     * setErrorCode last stored, since startSession does not reset it.
     */
    private int errorCode = 400;

    /**
     * Receives every outcome of the session: frames through onResponse and failures through
     * onError.
     */
    private final SessionCallback listener;

    public BleKeyConnection(Context ctx, JustinBleService comm, SessionCallback listener, SessionOptions options) {
        super(ctx, comm, options);
        this.listener = listener;
    }

    /**
     * Enables notifications on the first GATT service's response characteristic
     */
    private void enableNotifications() {
        // Notifications are needed to read the responses.
        Optional<List<BluetoothGattService>> gattServices = Optional.fromNullable(service.getSupportedGattServices());

        // Does nothing when no services are known yet. Only the first service in the list is used,
        // the same one writeStackPayload writes to.
        if (gattServices.isPresent() && gattServices.get().size() >= 1) {
            BluetoothGattService gattService = gattServices.get().get(0);
            BluetoothGattCharacteristic rxChar = gattService.getCharacteristic(UUID.fromString("B6E60002-E2E3-BC82-4C72-929D0D29CA17"));
            service.enableCharacteristicNotification(rxChar, true);
        }
    }

    /**
     * Drops the stack, reports the result and clears the connection state
     */
    private void reset() {
        // Nulling the stack first means any data broadcast after this point fails the null check
        // in writeStackPayload.
        stack = null;

        clearState();
        // Every reset reports to the listener, including one caused by a disconnect or by
        // releasing a connected session.
        handleKeyResponse();

        bleState.setConnected(false);
        bleState.setReady(false);
    }

    /**
     * Registers broadcast receiver
     */
    private void registerReceiver() {
        // The receiver object is built once and reused by later calls.
        if (gattReceiver == null) {
            gattReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // In this case, we let the receiver verify if we are connected and
                    // stop the call using the callback listener if necessary
                    final String action = intent.getAction();

                    // While not connected, any broadcast other than a connect is answered with a
                    // non-retryable 407 and otherwise ignored, so the connect broadcast must
                    // arrive before data is handled.
                    if (!bleState.isConnected() && !"com.oblevex.bluetooth.ACTION_GATT_CONNECTED".equals(action)) {
                        listener.onError(new JustinException(407), false);
                        return;
                    }

                    if ("com.oblevex.bluetooth.ACTION_GATT_CONNECTED".equals(action)) {
                        log.debug("ACTION_GATT_CONNECTED received");
                        bleState.setConnected(true);
                    } else if ("com.oblevex.bluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
                        log.debug("ACTION_GATT_DISCONNECTED received");
                        reset();
                    } else if ("com.oblevex.bluetooth.ACTION_GATT_WROTE_DESCRIPTOR".equals(action)) {
                        log.debug("ACTION_GATT_WROTE_DESCRIPTOR received");
                    } else if ("com.oblevex.bluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
                        // EXTRA_DATA holds the received bytes as hex text.
                        String hexValue = intent.getStringExtra("com.oblevex.bluetooth.EXTRA_DATA");
                        log.debug("ACTION_DATA_AVAILABLE: " + hexValue);
                        // Each notification is answered right away with the stack's reply.
                        writeStackPayload(hexValue);
                    } else if ("com.oblevex.bluetooth.ACTION_DATA_WRITE_FINISHED".equals(action)) {
                        log.debug("ACTION_DATA_WRITE_FINISHED");
                        // Set true by startSession and cleared only here.
                        awaitingWrite = false;
                    }
                }

            };
        }

        IntentFilter intentFilter = IntentFilterFactory.create();
        context.registerReceiver(gattReceiver, intentFilter);
    }

    /** {@inheritDoc} */
    @Override
    public void release() {
        super.release();

        // Only a connected session is reset, so releasing an idle one sends no callback.
        if (bleState.isConnected()) {
            // Reset the state
            reset();
        }
    }

    /**
     * Passes received hex data through the stack and writes its answer to the TX characteristic
     *
     * @param response hex data received over Bluetooth Low Energy
     */
    private void writeStackPayload(final String response) {
        try {
            // A payload that arrives after reset or before startSession ends up here and is
            // reported as 413.
            if (stack == null) {
                throw new StackException("StackCoordinator error: NO stack initialized");
            }

            if (!HexUtils.isHex(response)) {
                throw new StackException("StackCoordinator error: Received non-hex data!");
            }

            // The hex text becomes bytes, and the stack returns the bytes to send back.
            byte[] payload = stack.process(HexUtils.toBytes(response));

            Optional<List<BluetoothGattService>> gattServices = Optional.fromNullable(service.getSupportedGattServices());
            if (!gattServices.isPresent() || gattServices.get().size() < 1) {
                throw new Exception("Gatt service not found");
            }

            BluetoothGattService gattService = gattServices.get().get(0);
            BluetoothGattCharacteristic txChar = gattService.getCharacteristic(UUID.fromString("B6E60003-E2E3-BC82-4C72-929D0D29CA17"));
            txChar.setValue(payload);

            // A false return from writeCharacteristic is handled as a stack failure with code 413.
            if (!service.writeCharacteristic(txChar)) {
                throw new StackException("StackCoordinator error: Couldn't write Bluetooth Low Energy characteristic");
            }
        } catch (StackException e) {
            // Each catch stores a code and then resets, so handleKeyResponse can report that code
            // when the frame has no status.
            log.error("Unrecoverable stack error: " + e.getLocalizedMessage());
            setErrorCode(413);
            reset();
        } catch (UnknownStackVersionException e) {
            log.error("Unknown stack version identified");
            setErrorCode(412);
            reset();
        } catch (InvalidKeyException2 e) {
            log.error("Invalid key: " + e.getLocalizedMessage());
            setErrorCode(402);
            reset();
        } catch (Exception e) {
            log.error("Unknown Bluetooth Low Energy error");
            // The plain Exception for a missing GATT service lands here, so it is reported as 413
            // just like a stack failure.
            setErrorCode(413);
            reset();
        }
    }

    @Override
    public void handleKeyResponse() {
        // The response is read from the key's tag under the default tag request, not from a value
        // returned by the stack.
        byte[] data = mobileKey.getKeyTag(
                new KeyTagRequest(KeyTagRequest.DEFAULT_TAG)
        ).getBytes();
        ResponseFrame responseFrame = new ResponseFrame(data);
        // A non-null status is mapped through its OpResult group. A null status falls back to the
        // stored errorCode, and isRetryable() decides whether a retry is offered.
        if (responseFrame.getStatus() != null) {
            OpResult.Group opGroup = OpResult.getGroup(responseFrame.getStatus().byteValue());
            // Both the accepted and the rejected group count as a response, not as an error.
            if (opGroup == OpResult.Group.ACCEPTED || opGroup == OpResult.Group.REJECTED) {
                listener.onResponse(responseFrame);
            } else {
                // Map the frame status to an SDK error code
                switch (responseFrame.getStatus()) {
                    // Other groups map by raw status: 1 gives 414, 5 gives 402 and anything else
                    // gives 400, none of them retryable.
                    case 1:
                        listener.onError(new JustinException(414), false);
                        break;
                    case 5:
                        listener.onError(new JustinException(402), false);
                        break;
                    default:
                        listener.onError(new JustinException(400), false);
                        break;
                }
            }
        } else {
            listener.onError(new JustinException(errorCode), isRetryable());
        }
    }

    /** {@inheritDoc} */
    @Override
    public String[] getSupportedProtocols() {
        return new String[]{"0200"};
    }

    /** {@inheritDoc} */
    @Override
    public void startSession(MobileKey key) {
        this.mobileKey = key;
        awaitingWrite = true;
        // A new stack is made for each session, and this object fills both listener roles it
        // implements.
        stack = new BleStack(this, this);
        clearState();
        registerReceiver();
        // Notifications are turned on last, after the receiver is registered, so the first
        // response broadcast has a receiver waiting.
        enableNotifications();
    }

    /** {@inheritDoc} */
    @Override
    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    /** {@inheritDoc} */
    @Override
    public MobileKey getKey() {
        return this.mobileKey;
    }

    /** {@inheritDoc} */
    @Override
    public Pair<MobileKey, Boolean> requestRwKey(String lockId) {
        // Always throws, so read-write keys cannot be requested through this connection.
        throw new UnsupportedOperationException("This version only supports non rw keys");
    }
}
