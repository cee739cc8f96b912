// Stand-in for the JustIN SDK's key stack (the lock protocol and its cryptography), which is not
// in the sources and cannot be worked out from its callers. It keeps the frames the lock sent and
// answers each with UnknownStackVersionException: it speaks no stack version, so a session ends
// with error 412 and never opens a door.
package com.oblevex.justinmobile.obscured;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BleStack {
    /**
     * Every frame handed to process, across all stacks, oldest first.
     */
    public static final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    private final KeyResponseListener responseListener;
    private final KeySessionListener sessionListener;

    public BleStack(KeyResponseListener responseListener, KeySessionListener sessionListener) {
        this.responseListener = responseListener;
        this.sessionListener = sessionListener;
    }

    public byte[] process(byte[] frame) throws StackException, UnknownStackVersionException, InvalidKeyException2 {
        received.add(frame);
        throw new UnknownStackVersionException("No key stack in this build");
    }
}
