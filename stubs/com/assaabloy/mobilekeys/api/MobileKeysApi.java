// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): the SDK's entry point. initialize() keeps the configuration it is given; the SDK's
// state is the MobileKeys and ReaderConnectionController it hands out.
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public class MobileKeysApi {

    private static final MobileKeysApi instance = new MobileKeysApi();

    private boolean initialized;
    private ApiConfiguration apiConfiguration;
    private final MobileKeys mobileKeys = new MobileKeys();
    private ReaderConnectionController readerConnectionController;

    public static MobileKeysApi getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        this.apiConfiguration = apiConfiguration;
        this.readerConnectionController = new ReaderConnectionController(scanConfiguration);
        initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public synchronized ReaderConnectionController getReaderConnectionController() {
        if (readerConnectionController == null) throw new IllegalStateException("MobileKeysApi is not initialized");
        return readerConnectionController;
    }
}
