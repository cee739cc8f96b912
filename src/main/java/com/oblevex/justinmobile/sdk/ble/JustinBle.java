package com.oblevex.justinmobile.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.oblevex.justinmobile.obscured.BleKeyConnection;
import com.oblevex.justinmobile.obscured.ResponseFrame;
import com.oblevex.justinmobile.obscured.SessionCallback;
import com.oblevex.justinmobile.obscured.SessionOptions;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;
import com.oblevex.justinmobile.sdk.model.Result;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Opens a lock with a mobile key: scans for a lock nearby, connects to the first one found, runs
 * a key session with it and reports the lock's answer. One opening at a time; all work and all
 * callbacks run on the main thread.
 */
public final class JustinBle {
    private static final String TAG = JustinBle.class.getSimpleName();
    /**
     * Service of the lock, numbered before its response (...0002) and command (...0003)
     * characteristics.
     */
    private static final UUID LOCK_SERVICE_UUID = UUID.fromString("B6E60001-E2E3-BC82-4C72-929D0D29CA17");
    /**
     * Scan, connection and session together must end within this time.
     */
    private static final long OPENING_TIMEOUT_MS = 15000L;
    private static final int ERROR_NOT_CONNECTED = 407;

    private static JustinBle instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IJustinBleResultAndDiscoverCallbacks callbacks;
    private MobileKey mobileKey;
    private BluetoothLeScanner scanner;
    private JustinBleService service;
    private BleKeyConnection session;

    private JustinBle(Context context) {
        this.context = context;
    }

    public static synchronized JustinBle getInstance(Context context) {
        if (instance == null) {
            instance = new JustinBle(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * An opening still running is dropped without a report.
     */
    public void startOpening(final MobileKey mobileKey, final IJustinBleResultAndDiscoverCallbacks callbacks) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                begin(mobileKey, callbacks);
            }
        });
    }

    private void begin(MobileKey mobileKey, IJustinBleResultAndDiscoverCallbacks callbacks) {
        finish();
        this.mobileKey = mobileKey;
        this.callbacks = callbacks;

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            fail(new JustinException(ERROR_NOT_CONNECTED));
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(LOCK_SERVICE_UUID)).build());
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        handler.postDelayed(timeout, OPENING_TIMEOUT_MS);
        scanner.startScan(filters, settings, scanCallback);
    }

    private void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    /**
     * Ends the opening without reporting; callbacks the session makes while releasing are ignored.
     */
    private void finish() {
        handler.removeCallbacks(timeout);
        callbacks = null;
        stopScan();
        if (session != null) {
            // Cleared first: a connected session reports again while releasing, which calls back here.
            BleKeyConnection ending = session;
            session = null;
            ending.release();
        }
        if (service != null) {
            service.disconnect();
            service = null;
        }
    }

    private void fail(JustinException e) {
        IJustinBleResultAndDiscoverCallbacks current = callbacks;
        finish();
        if (current != null) {
            current.onFailure(e);
        }
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Opening timed out");
            fail(new JustinException(ERROR_NOT_CONNECTED));
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanner == null || callbacks == null) {
                return;
            }
            stopScan();
            callbacks.onPeripheralFound();
            service = new JustinBleService(context, onReady);
            service.connect(result.getDevice());
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d(TAG, "Scan failed: " + errorCode);
            fail(new JustinException(ERROR_NOT_CONNECTED));
        }
    };

    private final Runnable onReady = new Runnable() {
        @Override
        public void run() {
            if (callbacks == null || service == null) {
                return;
            }
            session = new BleKeyConnection(context, service, sessionCallback, new SessionOptions());
            session.startSession(mobileKey);
        }
    };

    private final SessionCallback sessionCallback = new SessionCallback() {
        @Override
        public void onResponse(ResponseFrame response) {
            IJustinBleResultAndDiscoverCallbacks current = callbacks;
            finish();
            if (current != null) {
                current.onSuccess(new Result(response.getStatus()));
            }
        }

        @Override
        public void onError(JustinException e, boolean retryable) {
            fail(e);
        }
    };
}
