/*
 * Base activity that runs one Bluetooth LE lock-opening session. initSdk stores the BleManager
 * singleton in the shared static SdkConfig.bleDriver. openDoorWithQrKeyData then checks its
 * inputs, starts scanning and launches a FinishTask thread. A found lock arrives through
 * dispatchScanAddress at onBluetoothScanSuccess, which stops the scan, notifies the scan callback
 * and launches a ConnectTask thread. Keys go out through sendKeyData, prepareAndSend and
 * sendPacket, and handleReply records each lock reply in resultCode and resultMessage instead of
 * returning it. onCreate must run before any scan starts.
 */
package com.fennoto.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.fennoto.sdk.bluetooth.BleController;
import com.fennoto.sdk.bluetooth.BleManager;
import com.fennoto.sdk.bluetooth.BleSession;

import java.util.Date;
import java.util.Locale;

public class JwmSdkActivity extends AppCompatActivity {
    private static final String TAG = JwmSdkActivity.class.getSimpleName();
    private static final String PATH_SEPARATOR = "/";
    private static final String GUEST_KEY_FILE = "nfcguestkey.jwm";
    private static final String GUEST_KEY_NAME = "nfcguestkey";
    public BleController bleController;
    public String deviceName;

    public String deviceAddress;
    public String statusText;
    /**
     * Length of the last payload given to sendPacket. handleReply uses it to rebuild that payload
     * from sentBuffer when it resends.
     */
    int expectedLength;
    /**
     * Count of reply bytes held in receiveBuffer. sendPacket sets it to 0. handleReply searches
     * only this many bytes and sets it back to 0 once a full status frame has been parsed.
     */
    int receivedLength;
    private String qrData;
    private String keyData;
    private String shortKeyData;
    private String endTime;
    private String remark;
    /**
     * Address of the lock the scan found. releaseResource force-disconnects it when it is not
     * empty, and resetMessage clears it.
     */
    String pendingMessage;
    int openTimeoutMs;
    private int lockType;

    private long lastScanTime;
    int sendLength;
    private BleSession bleSession;

    protected AlertDialog.Builder dialogBuilder = null;
    private int maxRetries = 4;
    /**
     * Stays -1 until handleReply parses a successful status frame. After that it holds a value
     * from 0 to 0xFFFFF.
     */
    public int doorStatus;
    /**
     * All three buffers are fixed at 100 bytes, so every payload must fit in them. sentBuffer
     * keeps the last payload for resends, and replyBuffer holds the payload that prepareAndSend
     * builds.
     */
    byte[] receiveBuffer;
    byte[] sentBuffer;
    byte[] replyBuffer;
    /**
     * Number of resends for the current key. sendKeyData resets it, and handleReply stops
     * resending once it reaches 3.
     */
    int retryTimes;
    boolean waitingReply;
    boolean sendFinished;
    boolean scanFinished;
    boolean resultReported;
    boolean connected;
    Handler uiHandler;
    Handler messageHandler;
    /**
     * Posted on uiHandler with a delay of BleManager.scanTimeout whenever scanning starts, and
     * removed when scanning stops.
     */
    Runnable scanTimeoutTask;
    public String lastError;
    String bleName;
    private String startTime;
    OpenDoorResultCallBack openDoorCallback;
    BleScanResultCallBack scanCallback;
    /**
     * Set to the timeout code -2147483639 before each open attempt and again after a scan
     * succeeds, so the stored outcome stays a timeout unless handleReply overwrites it.
     */
    int resultCode;
    String resultMessage;
    private static long lastCallTimeMillis;
    /**
     * Starts true, so the first time scanning stops it also waits BleManager.releaseDelay.
     */
    private boolean scanRunning;
    private static final int MSG_BLE_SCAN = 8193;
    private static final int MSG_BLE_CONNECTED = 8194;
    private static final int MSG_BLE_SEND = 8195;
    private static final int MSG_BLE_RECEIVE = 8196;
    private static final int MSG_OPEN_RESULT = 8197;
    private static final int MSG_BLE_ERROR = 8198;

    static {
        // Loads the native library named Lock when the class is initialised. If the library cannot
        // be found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("Lock");
    }

    public JwmSdkActivity() {
        this.lastScanTime = 0L;
        this.bleSession = new BleSession();

        this.receiveBuffer = new byte[100];
        this.sentBuffer = new byte[100];
        this.replyBuffer = new byte[100];
        this.retryTimes = 0;
        this.waitingReply = false;
        this.sendFinished = false;
        this.scanFinished = false;
        this.resultReported = false;
        this.connected = false;
        // Both handlers stay null until onCreate, so setScanning must not be reached before then.
        this.uiHandler = null;
        this.messageHandler = null;
        this.scanRunning = true;
        this.doorStatus = -1;
        this.openDoorCallback = null;
        this.scanCallback = null;
        this.resultCode = 0;
        this.bleController = new ReceiveCallback(this);
        this.scanTimeoutTask = new ScanTimeoutTask(this);
    }

    /**
     * Returns true when more than 0 and fewer than interval ms have passed since the previous
     * call, and records the current time in both cases. Example with interval 3000: calls at
     * t=1000 and t=1500 give a delta of 500, so the second call returns true. The very first call
     * measures from 0 and returns false.
     */
    public static boolean isCalledWithin(long interval) {
        long now = System.currentTimeMillis();
        long delta = now - lastCallTimeMillis;
        if (0L < delta && delta < interval) {
            lastCallTimeMillis = now;
            return true;
        }
        lastCallTimeMillis = now;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler() built without arguments binds to the calling thread's looper, which is the
        // main thread here. scanTimeoutTask runs on that thread.
        this.uiHandler = new Handler();
        this.messageHandler = new ActivityHandler(this);
    }

    /**
     * Builds the payload in replyBuffer. The data is left unchanged when SdkConfig.useFirstBuffer
     * is set; otherwise a 0x01 byte goes in front, so a 48-byte key becomes 49 bytes. The method
     * clears waitingReply, passes an exactly sized copy to sendPacket and always returns 0.
     */
    private int prepareAndSend(byte[] data) {
        this.waitingReply = false;
        int nextIndex;
        if (SdkConfig.useFirstBuffer) {
            for (int i = 0; i < data.length; ++i) {
                this.replyBuffer[i] = data[i];
            }
            nextIndex = data.length;
        } else {
            // prefix the payload with a 0x01 marker byte
            this.replyBuffer[0] = 1;

            int index = 1;
            for (int j = 0; j < data.length; ++j) {
                this.replyBuffer[index++] = data[j];
            }
            nextIndex = data.length + 1;
        }
        this.sendLength = nextIndex;
        byte[] sendData = new byte[this.sendLength];
        System.arraycopy(this.replyBuffer, 0, sendData, 0, this.sendLength);
        sendPacket(sendData);
        return 0;
    }

    private void sendHandshake() {
        // handleReply rejects a reply whose byte 2 is 54 only while sentBuffer starts with 6,
        // which is the case after this handshake.
        byte[] handshake = {6, 1};
        sendPacket(handshake);
    }

    /**
     * Checks the key for the current mode and returns a negative code without sending anything if
     * the check fails. Otherwise it converts the hex key to bytes and starts sending. Returning 0
     * means sending has started, not that the lock has answered. In short-key mode the key must be
     * 40 hex characters and the end time must be set, not before the start and not already past;
     * in the other mode a 96-character key is required.
     */
    final int sendKeyData() {
        this.retryTimes = 0;
        this.sendFinished = false;

        if (SdkConfig.useFirstBuffer) {
            if (!this.isValidShortKeyData(this.shortKeyData)) {
                int errorCode = -2147483647;
                return errorCode;
            } else if (this.endTime.isEmpty()) {
                int errorCode = -2147483640;
                return errorCode;
            } else {
                Date snEndTime = DateUtils2.parseSafe(this.endTime, DateUtils2.DATETIME_PATTERN);
                Date snStartTime = DateUtils2.parseSafe(this.startTime, DateUtils2.DATETIME_PATTERN);
                if (snEndTime.getTime() < snStartTime.getTime()) {
                    int errorCode = -2147483640;
                    return errorCode;
                } else if (DateUtils2.parseSafe(this.endTime, DateUtils2.DATETIME_PATTERN).getTime() < (new Date()).getTime()) {
                    int errorCode = -2147483640;
                    return errorCode;
                }
            }
        } else if (!this.isValidKeyData(this.keyData)) {
            int errorCode = -2147483647;
            return errorCode;
        }

        String sendKeyData = "";
        if (SdkConfig.useFirstBuffer) {
            sendKeyData = this.shortKeyData;
        } else {
            sendKeyData = this.keyData;
        }

        byte[] sendData = DataUtils.hexToBytes(sendKeyData);
        prepareAndSend(sendData);
        return 0;
    }

    // Frame layout: "DD:" header, little-endian length (payload + 2), payload, two zero bytes.
    private void sendPacket(byte[] data) {
        // Five bytes come before the payload: three header bytes and two length bytes. Example: a
        // 20-byte payload gets the length 22, written as 0x16 then 0x00, in a 27-byte packet.
        int headerLength = 5;
        byte[] header = new byte[]{68, 68, 58};
        byte[] packet = new byte[headerLength + data.length + 2];
        int index = 0;

        // Receive state is cleared before each send, so handleReply never matches bytes left over
        // from an earlier command.
        this.receivedLength = 0;
        this.expectedLength = data.length;
        for (int i = 0; i < this.receiveBuffer.length; ++i) {
            this.receiveBuffer[i] = 0;
        }

        for (int i = 0; i < this.expectedLength; ++i) {
            this.sentBuffer[i] = data[i];
        }

        for (int i = 0; i < header.length; ++i) {
            packet[index++] = header[i];
        }

        packet[index++] = (byte) (data.length + 2 & 255);
        packet[index++] = (byte) (data.length + 2 >> 8 & 255);

        for (int i = 0; i < data.length; ++i) {
            packet[index++] = data[i];
        }

        packet[index++] = 0;
        packet[index++] = 0;
        // The write runs on a new thread, so this method returns before any bytes reach the lock.
        Thread sendThread = new Thread(new NotifyDataTask(this, data, packet));
        sendThread.start();
    }

    /**
     * Checks the reply against known shapes in order, and the first match sets resultCode and
     * resultMessage. The method always returns 0. The short fixed-length shapes are tested first,
     * so received data of 20 or more bytes is searched for a status frame only when the latest
     * reply matched none of them.
     */
    final int handleReply(byte[] data) {
        int errorCode = -2147483634;

        if (data.length == 4 && data[2] == 109 && data[3] == 0) {
            this.resultCode = errorCode;
            this.resultMessage = "Invalid bluetooth command: reply" + DataUtils.toHexRange(data, 0, 4);
        } else if (data.length == 4 && data[2] == 49 && data[3] == 0) {
            this.resultCode = errorCode;
            this.resultMessage = "Invalid bluetooth command: reply" + DataUtils.toHexRange(data, 0, 4);
        } else if (data.length == 5 && data[2] == 5 && data[3] == -112 && data[4] == 0) {
            // packet lost: resend the last payload up to three times
            if (this.retryTimes < 3) {
                byte[] resendData = new byte[this.expectedLength];
                for (int i = 0; i < this.expectedLength; ++i) {
                    resendData[i] = this.sentBuffer[i];
                }
                sendPacket(resendData);
                ++this.retryTimes;
                return 0;
            }
            // Reached when a loss is reported again after three resends.
            this.resultCode = -2147483637;
            this.resultMessage = "Bluetooth packet lost";
        } else if (data.length == 3 && data[2] == 3) {
            this.resultCode = errorCode;
            this.resultMessage = "Invalid bluetooth command: reply" + DataUtils.toHexRange(data, 0, 3);
        } else if (data.length >= 3 && data[2] == 54 && this.sentBuffer[0] == 6) {
            this.resultCode = errorCode;
            this.resultMessage = "Invalid bluetooth command: reply" + DataUtils.toHexRange(data, 0, 3);
        } else if (this.receivedLength >= 20) {
            byte[] statusData = null;
            boolean found = false;

            // look for the "DZF_L:" status frame in the received bytes
            int i;
            // Stopping at receivedLength - 5 keeps i + 5 inside the received bytes. The frame is
            // copied from its header to the end of the received data.
            for (i = 0; i < this.receivedLength - 5; ++i) {
                if (this.receiveBuffer[i] == 68 && this.receiveBuffer[i + 1] == 90 && this.receiveBuffer[i + 2] == 70 && this.receiveBuffer[i + 3] == 95 && this.receiveBuffer[i + 4] == 76 && this.receiveBuffer[i + 5] == 58) {
                    statusData = new byte[this.receivedLength - i];
                    System.arraycopy(this.receiveBuffer, i, statusData, 0, statusData.length);
                    found = true;
                    break;
                }
            }

            // A frame needs at least 32 bytes so that indices 12 and 29 to 31 exist. A missing or
            // shorter frame leaves the result and receivedLength unchanged, so more bytes can
            // build up.
            if (found && statusData.length >= 32) {
                this.receivedLength = 0;
                if (statusData[12] == 3) {
                    // Joins the low four bits of byte 29 with bytes 30 and 31, each written as two
                    // unsigned hex digits, and parses the five digits as hex. For example, 0x1F,
                    // 0x02 and 0x0A give "F020A", which is 983562.
                    this.doorStatus = Integer.parseInt(String.format(Locale.US, "%01X%02X%02X", statusData[29] & 15, statusData[30], statusData[31]), 16);
                    this.resultCode = 0;
                    this.resultMessage = "Bluetooth open success";
                } else {
                    this.resultCode = -2147483644;
                    this.resultMessage = "Bluetooth open failed";
                }
            }
        } else if (data.length == 8 && data[4] == 69 && data[5] == 69 && data[6] == 69) {
            this.resultCode = errorCode;
            this.resultMessage = "Invalid bluetooth command: reply" + DataUtils.toHexRange(data, 0, 4);
        }
        return 0;
    }

    /**
     * Does nothing unless the shared driver exists and reports a connection. It then writes a
     * fixed frame that starts with sendPacket's three header bytes, and waits
     * BleManager.releaseDelay only if that write fails.
     */
    final void checkConnectionAndReconnect() {
        if (SdkConfig.bleDriver != null && SdkConfig.bleDriver.isConnected()) {
            String pingCommand = "44443A0300140300";
            byte[] pingData = DataUtils.hexToBytes(pingCommand);
            boolean sent = SdkConfig.bleDriver.writeData(pingData);
            if (!sent) {
                sleepMillis(BleManager.releaseDelay);
            }
        }
    }

    /**
     * A bleName of DZF_0000, in any case, makes both starting and stopping do nothing. Starting
     * posts the timeout first, then calls startLeScan in scan mode 1 or startScan with bleName in
     * any other mode. Stopping removes the timeout and stops the matching scan. It waits
     * releaseDelay only if a scan was marked running, so a repeated stop returns at once.
     */
    private void setScanning(boolean enable) {
        if ("DZF_0000".equalsIgnoreCase(this.bleName)) {
            return;
        }

        if (enable) {
            this.uiHandler.postDelayed(this.scanTimeoutTask, BleManager.scanTimeout);
            this.scanRunning = true;
            if (SdkConfig.bleDriver != null) {
                if (1 == BleManager.scanMode) {
                    SdkConfig.bleDriver.startLeScan();
                } else {
                    SdkConfig.bleDriver.startScan(this.bleName);
                }
            }
        } else {
            this.uiHandler.removeCallbacks(this.scanTimeoutTask);

            if (SdkConfig.bleDriver != null) {
                if (1 == BleManager.scanMode) {
                    SdkConfig.bleDriver.stopLeScan();
                } else {
                    SdkConfig.bleDriver.stopScan();
                }
            }
            if (this.scanRunning) {
                sleepMillis(BleManager.releaseDelay);
            }

            this.scanRunning = false;
        }
    }

    /**
     * Blocks the calling thread. An interrupt ends the wait early, is only logged, and leaves the
     * thread's interrupt flag cleared.
     */
    private void sleepMillis(int milliseconds) {
        try {
            Thread.sleep(milliseconds, 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the worker tasks pause between steps; they pass the BleConfig SLEEP_* delays or
     * notifyDelayMs.
     */
    static void dispatchState(JwmSdkActivity activity, int milliseconds) {
        activity.sleepMillis(milliseconds);
    }

    /**
     * Lets the worker tasks start or stop the scan.
     */
    static void dispatchScanning(JwmSdkActivity activity, boolean enable) {
        activity.setScanning(enable);
    }

    /**
     * Hands the address of the found lock, sent by DeviceScanCallback, to the scan-success step.
     */
    static void dispatchScanAddress(JwmSdkActivity activity, String address) {
        activity.onBluetoothScanSuccess(address);
    }

    /**
     * Always replaces the shared driver with the BleManager singleton. It then checks LE support
     * and initialisation, returning -2147483641 if either fails, and turns Bluetooth on if it is
     * off. The LE scan callback is registered only in scan mode 1, and scanning starts here only
     * when SdkConfig.scanning is set.
     */
    private int startBleConnection() {
        SdkConfig.bleDriver = BleManager.getInstance(this.getApplicationContext());
        if (SdkConfig.supportsBle(this)) {
            if (!SdkConfig.bleDriver.isBluetoothLeSupported()) {
                return -2147483641;
            } else if (!SdkConfig.bleDriver.initialize()) {
                return -2147483641;
            } else {
                if (!SdkConfig.bleDriver.isBluetoothEnabled()) {
                    SdkConfig.bleDriver.enableBluetooth();
                }

                if (1 == BleManager.scanMode) {
                    SdkConfig.bleDriver.setLeScanCallback(new DeviceScanCallback(this));
                }

                if (SdkConfig.scanning) {
                    this.setScanning(true);
                }

                return 0;
            }
        } else {
            return -2147483641;
        }
    }

    /**
     * Returns 0 without touching Bluetooth when the context does not support BLE; otherwise it
     * returns startBleConnection's result.
     */
    protected int initSdk(Context context) {
        int result = 0;
        if (SdkConfig.supportsBle(context)) {
            result = startBleConnection();
            if (result != 0) {
                return result;
            }
        }
        return result;
    }

    /**
     * Scanning stops first. The found lock is then force-disconnected, and the driver is released
     * and given releaseDelay before the shared reference is set to null. After that,
     * openDoorWithQrKeyData reports "Init sdk first".
     */
    protected void releaseResource() {
        if (SdkConfig.supportsBle(this)) {
            setScanning(false);

            if (SdkConfig.bleDriver != null) {
                if (!CommonUtils.isEmpty(pendingMessage)) {
                    SdkConfig.bleDriver.forceDisconnect(pendingMessage);
                }
                SdkConfig.bleDriver.release();
                sleepMillis(BleManager.releaseDelay);
            }
            SdkConfig.bleDriver = null;
        }
    }

    /**
     * Clears the found address and scanFinished before scanning again, so the new scan starts with
     * no found lock recorded.
     */
    protected void restartScan() {
        resetMessage();
        scanFinished = false;
        if (!SdkConfig.supportsBle(this)) {
            return;
        }
        if (SdkConfig.scanning) {
            setScanning(true);
        }
    }

    /**
     * Lengths are counted in hex characters: 40 for a 20-byte short key, 96 for a 48-byte key and
     * 116 for a 58-byte QR payload.
     */
    protected boolean isValidShortKeyData(String data) {
        return data != null && !data.isEmpty() && data.length() == 40;

    }

    protected boolean isValidKeyData(String data) {
        return data != null && !data.isEmpty() && data.length() == 96;
    }

    public boolean isValidQRData(String data) {
        return data != null && !data.isEmpty() && data.length() == 116;
    }

    void resetMessage() {
        this.pendingMessage = "";
    }

    /**
     * str3 is the start time and str4 the end time. The method first stores every argument, sets
     * the result to a timeout and sets the global BleManager.scanMode. Checks then run in order,
     * and the first failure goes to the open-door callback, if there is one, with nothing started.
     * Only when every check passes does it start scanning and launch a FinishTask thread.
     */
    public void openDoorWithQrKeyData(int scanMode, String qrData, String shortKeyData, String bleName, String str3, String str4, int openTimeoutMs, OpenDoorResultCallBack openDoorResultCallBack, BleScanResultCallBack bleScanResultCallBack) {
        String logLine = CommonUtils.nowTimestamp() + " openDoorWithQrKeyData >>";
        System.out.println(logLine);
        this.shortKeyData = shortKeyData;
        this.qrData = qrData;
        this.endTime = str4;
        this.startTime = str3;
        this.bleName = bleName;
        this.openTimeoutMs = openTimeoutMs;
        this.openDoorCallback = openDoorResultCallBack;
        this.scanCallback = bleScanResultCallBack;
        this.resultCode = -2147483639;
        this.resultMessage = "Bluetooth open timeout, initing ";
        this.resultReported = false;
        BleManager.scanMode = scanMode;
        if (isValidQRData(this.qrData)) {
            // the 48-byte key starts at byte 10 of the QR payload
            byte[] qrBytes = DataUtils.hexToBytes(this.qrData);
            // A 116-character QR string decodes to 58 bytes, and 10 + 48 = 58, so the key runs to
            // the last byte.
            byte[] keyBytes = new byte[48];
            System.arraycopy(qrBytes, 5 + 5, keyBytes, 0, 48);
            this.keyData = DataUtils.toHex(keyBytes);
            int errorCode;
            if (this.shortKeyData.isEmpty()) {
                OpenDoorResultCallBack callback = this.openDoorCallback;
                if (callback != null) {
                    errorCode = -2147483647;
                    String errorDetail = "";
                    callback.OnOpenDoorResult(errorCode, "Error key data", errorDetail);
                }
            } else if (this.bleName.isEmpty()) {
                OpenDoorResultCallBack callback = this.openDoorCallback;
                if (callback != null) {
                    callback.OnOpenDoorResult(-2147483636, "Invalid bluetooth broadcast name", "");
                }
            } else if (this.startTime.isEmpty()) {
                OpenDoorResultCallBack callback = this.openDoorCallback;
                if (callback != null) {
                    callback.OnOpenDoorResult(-2147483635, "Invalid start time", "");
                }
            } else if (this.endTime.isEmpty()) {
                OpenDoorResultCallBack callback = this.openDoorCallback;
                if (callback != null) {
                    callback.OnOpenDoorResult(-2147483640, "Invalid end time", "");
                }
            } else if (DataUtils.checkInterval(3000L)) {
                OpenDoorResultCallBack callback = this.openDoorCallback;
                if (callback != null) {
                    callback.OnOpenDoorResult(-2147483643, "Operation too fast", "");
                }
            } else if (SdkConfig.bleDriver == null) {
                OpenDoorResultCallBack callback = this.openDoorCallback;
                if (callback != null) {
                    callback.OnOpenDoorResult(-61439, "Init sdk first", "");
                }
            } else {
                setScanning(true);
                new Thread(new FinishTask(this)).start();
            }
        } else {
            OpenDoorResultCallBack callback = this.openDoorCallback;
            if (callback != null) {
                int errorCode = -2147483647;
                String errorDetail = "";
                callback.OnOpenDoorResult(errorCode, "Error key data", errorDetail);
            }
        }
    }

    /**
     * The parameter receives the address of the found lock, which is kept as pendingMessage. The
     * scan callback, however, reports the broadcast name the caller searched for. Scanning stops
     * before the result is reset to a timeout and a ConnectTask thread is launched.
     */
    private void onBluetoothScanSuccess(String bleName) {
        scanFinished = true;
        pendingMessage = bleName;
        setScanning(false);
        resultReported = true;
        if (this.scanCallback != null) {
            this.scanCallback.OnScanResult(0, "Bluetooth scan success", this.bleName);
        }

        resultCode = -2147483639;
        resultMessage = "Bluetooth open timeout, finish scan";
        new Thread(new ConnectTask(this)).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
