package com.oblevex.justinmobile.sdk.model;

import com.oblevex.justinmobile.obscured.KeyTag;
import com.oblevex.justinmobile.obscured.KeyTagRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A mobile key as issued for the guest (the credential data), plus the tags the key stack writes
 * into it during a session; the lock's answer is kept under KeyTagRequest.DEFAULT_TAG.
 */
public class MobileKey {
    private final String data;
    private final Map<Integer, byte[]> tags = new HashMap<>();

    public MobileKey(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * A tag that was never written comes back empty, never null.
     */
    public synchronized KeyTag getKeyTag(KeyTagRequest request) {
        byte[] value = tags.get(request.getTag());
        return new KeyTag(value == null ? new byte[0] : value);
    }

    public synchronized void setKeyTag(KeyTagRequest request, byte[] value) {
        tags.put(request.getTag(), value);
    }
}
