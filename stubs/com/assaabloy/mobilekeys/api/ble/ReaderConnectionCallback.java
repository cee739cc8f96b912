// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): delivers reader connection events to the listener registered with it. No reader
// talks to this phone here, so events come only from whoever plays the lock
// (readerConnectionOpened/Closed/Failed below, delivered to every registered listener).
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReaderConnectionCallback {

    private static final List<ReaderConnectionListener> registered = new CopyOnWriteArrayList<>();

    private ReaderConnectionListener listener;

    public ReaderConnectionCallback(Context context) {
    }

    public void registerReceiver(ReaderConnectionListener listener) {
        unregisterReceiver();
        this.listener = listener;
        registered.add(listener);
    }

    public void unregisterReceiver() {
        if (listener != null) registered.remove(listener);
        listener = null;
    }

    public static void readerConnectionOpened(Reader reader, OpeningType openingType) {
        for (ReaderConnectionListener l : registered) l.onReaderConnectionOpened(reader, openingType);
    }

    public static void readerConnectionClosed(Reader reader, OpeningResult openingResult) {
        for (ReaderConnectionListener l : registered) l.onReaderConnectionClosed(reader, openingResult);
    }

    public static void readerConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
        for (ReaderConnectionListener l : registered) l.onReaderConnectionFailed(reader, openingType, openingStatus);
    }
}
