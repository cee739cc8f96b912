// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): the phone. It
// keeps what the app asks for (settings, accounts, levels, mute, speaker, the calls it starts,
// answers, rejects and hangs up) and tells the app's listeners, on the main thread like the SDK,
// what follows from its own requests: initialization succeeds, unregistering and hanging up are
// reported done. There is no SIP server or other party here: a registration stays unanswered and a
// call it starts stays ringing until the other end acts (registrarAnswered, remoteAnswered,
// remoteHungUp, incomingCall below); nothing connects by itself.
package org.abtollc.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.abtollc.api.SipProfileState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbtoPhone {

    private static AbtoPhone instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AbtoPhoneCfg config = new AbtoPhoneCfg();

    private OnInitializeListener initializeListener;
    private OnRegistrationListener registrationListener;
    private OnCallConnectedListener2 callConnectedListener;
    private OnCallDisconnectedListener2 callDisconnectedListener;
    private OnIncomingCallListener2 incomingCallListener;

    private boolean active;
    private boolean foreground = true;
    private final Map<Long, SipProfileState> profileStates = new HashMap<>();
    private final List<Long> registrationRequests = new ArrayList<>();
    private final List<AbtoCall> activeCalls = new ArrayList<>();
    private int nextCallId = 1;

    private float speakerLevel = 1f;
    private float microphoneLevel = 1f;
    private boolean microphoneMute;
    private boolean speakerphoneOn;

    private AbtoPhone() {
    }

    public static synchronized AbtoPhone init(Context context) {
        if (instance == null) instance = new AbtoPhone();
        return instance;
    }

    public AbtoPhoneCfg getConfig() {
        return config;
    }

    // Initialization.

    public synchronized void setInitializeListener(OnInitializeListener listener) {
        initializeListener = listener;
    }

    public void initialize(boolean foregroundService) throws RemoteException {
        synchronized (this) {
            active = true;
            foreground = foregroundService;
        }
        main.post(() -> {
            OnInitializeListener l = initializeListener;
            if (l != null) l.onInitializeState(OnInitializeListener.InitializeState.START, null);
        });
        main.post(() -> {
            OnInitializeListener l = initializeListener;
            if (l != null) l.onInitializeState(OnInitializeListener.InitializeState.SUCCESS, null);
        });
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void stopForeground() {
        foreground = false;
    }

    public synchronized boolean isForeground() {
        return foreground;
    }

    // Registration.

    public synchronized void setRegistrationStateListener(OnRegistrationListener listener) {
        registrationListener = listener;
    }

    public synchronized long getCurrentAccountId() {
        return config.lastAccountId();
    }

    public synchronized SipProfileState getSipProfileState(long accId) throws RemoteException {
        SipProfileState state = profileStates.get(accId);
        return state != null ? state : new SipProfileState(false, 0);
    }

    public synchronized void register() throws RemoteException {
        long accId = getCurrentAccountId();
        if (accId == -1) throw new RemoteException("No account to register");
        registrationRequests.add(accId);
        profileStates.put(accId, new SipProfileState(false, 0));
    }

    public void unregister() {
        long accId;
        synchronized (this) {
            accId = getCurrentAccountId();
            if (accId == -1) return;
            profileStates.put(accId, new SipProfileState(false, 0));
        }
        main.post(() -> {
            OnRegistrationListener l = registrationListener;
            if (l != null) l.onUnRegistered(accId);
        });
    }

    /** The accounts the app asked to register, oldest first. */
    public synchronized List<Long> getRegistrationRequests() {
        return new ArrayList<>(registrationRequests);
    }

    /** What the SIP registrar does: answers the current account's registration (200 is OK). */
    public void registrarAnswered(int statusCode, String statusText) {
        long accId;
        synchronized (this) {
            accId = getCurrentAccountId();
            profileStates.put(accId, new SipProfileState(statusCode == 200, statusCode));
        }
        main.post(() -> {
            OnRegistrationListener l = registrationListener;
            if (l == null) return;
            if (statusCode == 200) l.onRegistered(accId);
            else l.onRegistrationFailed(accId, statusCode, statusText);
        });
    }

    // Calls.

    public synchronized void setCallConnectedListener(OnCallConnectedListener2 listener) {
        callConnectedListener = listener;
    }

    public synchronized void setCallDisconnectedListener(OnCallDisconnectedListener2 listener) {
        callDisconnectedListener = listener;
    }

    public synchronized void setIncomingCallListener(OnIncomingCallListener2 listener) {
        incomingCallListener = listener;
    }

    public synchronized OnIncomingCallListener2 getIncomingCallListener() {
        return incomingCallListener;
    }

    public synchronized List<AbtoCall> getActiveCalls() {
        return new ArrayList<>(activeCalls);
    }

    /**
     * Here accountId is ignored, while the SDK places the call from that account.
     */
    public synchronized int startCall(String contact, long accountId) throws RemoteException {
        if (!active) throw new RemoteException("Phone is not initialized");
        AbtoCall call = new AbtoCall(nextCallId++, contact, false);
        activeCalls.add(call);
        return call.getCallId();
    }

    /**
     * Here any code marks the call connected and withVideo is ignored. In the SDK, the code is the
     * SIP status this phone answers with, so not every code connects the call.
     */
    public void answerCall(int callId, int code, boolean withVideo) {
        AbtoCall call = find(callId);
        if (call == null) return;
        call.setConnected(true);
        connected(call);
    }

    public void rejectCall(int callId) {
        end(callId, 603, "Decline");
    }

    public void hangUp(int callId) {
        end(callId, 200, "Hung up");
    }

    /** What the other party does: answers a call this phone started. */
    public void remoteAnswered(int callId) {
        AbtoCall call = find(callId);
        if (call == null) return;
        call.setConnected(true);
        connected(call);
    }

    /** What the other party does: ends the call. */
    public void remoteHungUp(int callId) {
        end(callId, 200, "Remote hung up");
    }

    /** What the other party does: calls this phone; returns the call's id. */
    public int incomingCall(String remoteContact) {
        AbtoCall call;
        long accId;
        synchronized (this) {
            call = new AbtoCall(nextCallId++, remoteContact, true);
            activeCalls.add(call);
            accId = getCurrentAccountId();
        }
        main.post(() -> {
            OnIncomingCallListener2 l = incomingCallListener;
            if (l != null) l.OnIncomingCall(call.getCallId(), remoteContact, accId, null);
        });
        return call.getCallId();
    }

    private synchronized AbtoCall find(int callId) {
        for (AbtoCall call : activeCalls) if (call.getCallId() == callId) return call;
        return null;
    }

    private void connected(AbtoCall call) {
        main.post(() -> {
            OnCallConnectedListener2 l = callConnectedListener;
            if (l != null) l.onCallConnected(call.getCallId(), call.getRemoteContact(), null);
        });
    }

    private void end(int callId, int statusCode, String statusMessage) {
        AbtoCall call = find(callId);
        if (call == null) return;
        synchronized (this) {
            activeCalls.remove(call);
        }
        main.post(() -> {
            OnCallDisconnectedListener2 l = callDisconnectedListener;
            if (l != null) l.onCallDisconnected(callId, call.getRemoteContact(), statusCode, statusMessage, null);
        });
    }

    // Audio.

    public synchronized float getSpeakerLevel() {
        return speakerLevel;
    }

    public synchronized void setSpeakerLevel(float level) {
        speakerLevel = level;
    }

    public synchronized float getMicrophoneLevel() {
        return microphoneLevel;
    }

    public synchronized void setMicrophoneLevel(float level) {
        microphoneLevel = level;
    }

    public synchronized boolean getMicrophoneMute() {
        return microphoneMute;
    }

    public synchronized void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public synchronized boolean isSpeakerphoneOn() {
        return speakerphoneOn;
    }

    public synchronized void setSpeakerphoneOn(boolean on) {
        speakerphoneOn = on;
    }
}
