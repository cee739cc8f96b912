// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// the SDK manager. It keeps what the app asks for: start (app id, user, server), the registration
// (device id, interfaces, confirmation method, token), the radio interfaces activated, the files
// (keys) on the phone, which are activated and default, and the messages sent to readers. There is
// no LEGIC backend here: registration, synchronization and unregistration are answered as done (a
// registration without a token fails), on the main thread like the SDK's events. The phone holds no
// file until one is deployed (deployFile, as the backend would on synchronization), and no reader
// ever talks to it by itself: readerLcMessage plays a lock answering.
package com.legic.mobile.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.legic.mobile.sdk.api.exception.LegicMobileSdkException;
import com.legic.mobile.sdk.api.listener.LegicMobileSdkEventListener;
import com.legic.mobile.sdk.api.listener.LegicMobileSdkPasswordEventListener;
import com.legic.mobile.sdk.api.listener.LegicMobileSdkRegistrationEventListener;
import com.legic.mobile.sdk.api.listener.LegicMobileSdkSynchronizeEventListener;
import com.legic.mobile.sdk.api.listener.LegicNeonFileEventListener;
import com.legic.mobile.sdk.api.listener.LegicReaderEventListener;
import com.legic.mobile.sdk.api.types.LcConfirmationMethod;
import com.legic.mobile.sdk.api.types.LcMessageMode;
import com.legic.mobile.sdk.api.types.LegicMobileSdkErrorReason;
import com.legic.mobile.sdk.api.types.LegicMobileSdkPushType;
import com.legic.mobile.sdk.api.types.LegicMobileSdkStatus;
import com.legic.mobile.sdk.api.types.LegicNeonFile;
import com.legic.mobile.sdk.api.types.LegicNeonFileDefaultMode;
import com.legic.mobile.sdk.api.types.LegicNeonFileMetaValue;
import com.legic.mobile.sdk.api.types.LegicNeonFileState;
import com.legic.mobile.sdk.api.types.RfInterface;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class LegicMobileSdkManager {

    private final Handler main = new Handler(Looper.getMainLooper());

    private boolean started;
    private String serverUrl;
    private boolean lcProjectAddressingMode;
    private final Set<RfInterface> activeInterfaces = EnumSet.noneOf(RfInterface.class);
    private String deviceId;
    private LcConfirmationMethod confirmationMethod;
    private String token;
    private boolean registered;
    private final List<LegicNeonFile> files = new ArrayList<>();
    private final Set<LegicNeonFile> activatedFiles = new LinkedHashSet<>();
    private LegicNeonFile defaultFile;
    private final List<byte[]> sentMessages = new ArrayList<>();

    private final List<LegicMobileSdkSynchronizeEventListener> synchronizeListeners = new CopyOnWriteArrayList<>();
    private final List<LegicMobileSdkRegistrationEventListener> registrationListeners = new CopyOnWriteArrayList<>();
    private final List<LegicReaderEventListener> readerListeners = new CopyOnWriteArrayList<>();
    private final List<LegicNeonFileEventListener> fileListeners = new CopyOnWriteArrayList<>();
    private final List<LegicMobileSdkPasswordEventListener> passwordListeners = new CopyOnWriteArrayList<>();
    private final List<LegicMobileSdkEventListener> sdkListeners = new CopyOnWriteArrayList<>();

    /**
     * The Context is ignored here, unlike the SDK, which uses it to reach the device's radios and
     * storage.
     */
    LegicMobileSdkManager(Context context) {
    }

    /**
     * Always this fixed text, where the SDK reports its own version.
     */
    public String getVersion() {
        return "stand-in";
    }

    public synchronized void start(long mobileAppId, String techUser, String techPassword, String serverUrl) throws LegicMobileSdkException {
        if (serverUrl == null || serverUrl.isEmpty()) throw new LegicMobileSdkException("No backend URL");
        this.serverUrl = serverUrl;
        started = true;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized String getServerUrl() {
        return serverUrl;
    }

    // Radio interfaces: BLE is the one this phone has.

    public boolean isRfInterfaceSupported(RfInterface rfInterface) throws LegicMobileSdkException {
        // BLE is the only interface reported as supported, whatever the phone's hardware, whereas
        // the SDK checks what the device actually has.
        return rfInterface == RfInterface.BLE;
    }

    public boolean isRfInterfaceHardwareEnabled(RfInterface rfInterface) throws LegicMobileSdkException {
        // Enabled is simply the same answer as supported here; whether the radio is switched on is
        // never looked at.
        return isRfInterfaceSupported(rfInterface);
    }

    public synchronized boolean isRfInterfaceActive(RfInterface rfInterface) throws LegicMobileSdkException {
        return activeInterfaces.contains(rfInterface);
    }

    public synchronized void activateRfInterface(RfInterface rfInterface) throws LegicMobileSdkException {
        if (!isRfInterfaceSupported(rfInterface)) throw new LegicMobileSdkException(rfInterface + " is not supported");
        activeInterfaces.add(rfInterface);
    }

    public synchronized String getCurrentBleRole() {
        return activeInterfaces.contains(RfInterface.BLE) ? "PERIPHERAL" : "NONE";
    }

    public synchronized void setLcProjectAddressingMode(boolean enabled) throws LegicMobileSdkException {
        lcProjectAddressingMode = enabled;
    }

    public synchronized boolean isLcProjectAddressingMode() {
        return lcProjectAddressingMode;
    }

    // Registration with the backend.

    public synchronized boolean isRegisteredToBackend() throws LegicMobileSdkException {
        return registered;
    }

    /**
     * confirmationTarget and pushType are ignored and no confirmation is sent to the target;
     * success is posted at once instead of coming back from the backend.
     */
    public synchronized void initiateRegistration(String deviceId, List<RfInterface> rfInterfaces, LcConfirmationMethod confirmationMethod,
                                                  String confirmationTarget, LegicMobileSdkPushType pushType) throws LegicMobileSdkException {
        requireStarted();
        this.deviceId = deviceId;
        this.confirmationMethod = confirmationMethod;
        LegicMobileSdkStatus status = LegicMobileSdkStatus.success();
        post(() -> { for (LegicMobileSdkRegistrationEventListener l : registrationListeners) l.backendRegistrationStartDoneEvent(status); });
    }

    public synchronized void register(String token) throws LegicMobileSdkException {
        requireStarted();
        LegicMobileSdkStatus status;
        if (deviceId == null || token == null || token.isEmpty()) {
            status = LegicMobileSdkStatus.failure(new LegicMobileSdkErrorReason(LegicMobileSdkErrorReason.Type.SDK_ERROR, 1,
                    deviceId == null ? "Registration was not initiated" : "No registration token"));
        } else {
            this.token = token;
            registered = true;
            status = LegicMobileSdkStatus.success();
        }
        post(() -> { for (LegicMobileSdkRegistrationEventListener l : registrationListeners) l.backendRegistrationFinishedDoneEvent(status); });
    }

    public synchronized void unregister() throws LegicMobileSdkException {
        requireStarted();
        registered = false;
        token = null;
        deviceId = null;
        files.clear();
        activatedFiles.clear();
        defaultFile = null;
        LegicMobileSdkStatus status = LegicMobileSdkStatus.success();
        post(() -> { for (LegicMobileSdkRegistrationEventListener l : registrationListeners) l.backendUnregisterDoneEvent(status); });
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized LcConfirmationMethod getConfirmationMethod() {
        return confirmationMethod;
    }

    public synchronized String getToken() {
        return token;
    }

    /**
     * No files are fetched or changed here: listeners get only the start event and then the done
     * event, with failure when not registered.
     */
    public synchronized void synchronizeWithBackend() throws LegicMobileSdkException {
        requireStarted();
        LegicMobileSdkStatus status = registered ? LegicMobileSdkStatus.success()
                : LegicMobileSdkStatus.failure(new LegicMobileSdkErrorReason(LegicMobileSdkErrorReason.Type.BACKEND_ERROR, 2, "Not registered"));
        post(() -> {
            for (LegicMobileSdkSynchronizeEventListener l : synchronizeListeners) l.backendSynchronizeStartEvent();
            for (LegicMobileSdkSynchronizeEventListener l : synchronizeListeners) l.backendSynchronizeDoneEvent(status);
        });
    }

    // Files (keys).

    /** What the backend does when it deploys a key to this phone. */
    public synchronized LegicNeonFile deployFile(byte[] fileId, LegicNeonFileState state, Map<String, LegicNeonFileMetaValue> metaData) {
        LegicNeonFile file = new LegicNeonFile(fileId, state, metaData);
        files.add(file);
        post(() -> { for (LegicNeonFileEventListener l : fileListeners) l.backendFileChangedEvent(file); });
        return file;
    }

    public synchronized List<LegicNeonFile> getAllFiles() throws LegicMobileSdkException {
        return new ArrayList<>(files);
    }

    public synchronized List<LegicNeonFile> getAllFilesWithState(LegicNeonFileState state) throws LegicMobileSdkException {
        List<LegicNeonFile> found = new ArrayList<>();
        for (LegicNeonFile file : files) if (file.getFileState() == state) found.add(file);
        return found;
    }

    public synchronized void activateFile(LegicNeonFile file) throws LegicMobileSdkException {
        requireOwn(file);
        activatedFiles.add(file);
    }

    public synchronized void deactivateFile(LegicNeonFile file) throws LegicMobileSdkException {
        requireOwn(file);
        activatedFiles.remove(file);
    }

    public synchronized boolean isFileActivated(LegicNeonFile file) {
        return activatedFiles.contains(file);
    }

    /**
     * The default mode is ignored, and only one file is kept as default.
     */
    public synchronized void setDefault(LegicNeonFile file, LegicNeonFileDefaultMode mode, boolean isDefault) throws LegicMobileSdkException {
        requireOwn(file);
        if (isDefault) defaultFile = file;
        else if (defaultFile == file) defaultFile = null;
    }

    public synchronized LegicNeonFile getDefaultFile() {
        return defaultFile;
    }

    // Readers.

    public synchronized void sendLcMessage(byte[] data, LcMessageMode mode, RfInterface rfInterface) throws LegicMobileSdkException {
        // The mode is ignored and nothing goes over the radio; the bytes are only copied into
        // sentMessages.
        if (!activeInterfaces.contains(rfInterface)) throw new LegicMobileSdkException(rfInterface + " is not active");
        sentMessages.add(data.clone());
    }

    public synchronized List<byte[]> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    /** What a lock does when it answers the phone with a message. */
    public void readerLcMessage(byte[] data, LcMessageMode mode, RfInterface rfInterface) {
        post(() -> { for (LegicReaderEventListener l : readerListeners) l.readerLcMessageEvent(data, mode, rfInterface); });
    }

    // Listeners.

    public void registerForSynchronizeEvents(LegicMobileSdkSynchronizeEventListener listener) throws LegicMobileSdkException {
        if (!synchronizeListeners.contains(listener)) synchronizeListeners.add(listener);
    }

    public void registerForRegistrationEvents(LegicMobileSdkRegistrationEventListener listener) throws LegicMobileSdkException {
        if (!registrationListeners.contains(listener)) registrationListeners.add(listener);
    }

    public void registerForReaderEvents(LegicReaderEventListener listener) throws LegicMobileSdkException {
        if (!readerListeners.contains(listener)) readerListeners.add(listener);
    }

    public void registerForFileEvents(LegicNeonFileEventListener listener) throws LegicMobileSdkException {
        if (!fileListeners.contains(listener)) fileListeners.add(listener);
    }

    public void registerForPasswordEvents(LegicMobileSdkPasswordEventListener listener) throws LegicMobileSdkException {
        if (!passwordListeners.contains(listener)) passwordListeners.add(listener);
    }

    public void registerForSdkEvents(LegicMobileSdkEventListener listener) throws LegicMobileSdkException {
        if (!sdkListeners.contains(listener)) sdkListeners.add(listener);
    }

    private void requireStarted() throws LegicMobileSdkException {
        if (!started) throw new LegicMobileSdkException("SDK is not started");
    }

    private void requireOwn(LegicNeonFile file) throws LegicMobileSdkException {
        if (!files.contains(file)) throw new LegicMobileSdkException("Unknown file");
    }

    private void post(Runnable event) {
        main.post(event);
    }
}
