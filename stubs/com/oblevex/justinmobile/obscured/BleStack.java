// Stand-in for the JustIN SDK's key stack (the lock protocol and its cryptography), which is not in
// the sources. This one is a plain working stack with no cryptography: it hands the lock the
// session key's data in the clear and takes the lock's answer into the key.
//
// Frames (the first byte names the frame; the lock speaks first, once notifications are on):
//   lock  -> phone  01 pp pp          HELLO: the protocol the lock speaks (02 00 = "0200")
//   phone -> lock   81 pp pp <data>   KEY: that protocol and the key's data (MobileKey.getData(), UTF-8)
//   lock  -> phone  02 ss [...]       RESULT: the lock's answer, ss its status (2 granted, 3 rejected,
//                                     others errors; see OpResult); kept in the key's DEFAULT_TAG
//   phone -> lock   82                DONE: the answer was taken
// A protocol not in getSupportedProtocols() is an UnknownStackVersionException; any other frame a
// StackException.
package com.oblevex.justinmobile.obscured;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class BleStack {
    private static final byte HELLO = 0x01;
    private static final byte RESULT = 0x02;
    private static final byte KEY = (byte) 0x81;
    private static final byte DONE = (byte) 0x82;

    private final KeyResponseListener responseListener;
    private final KeySessionListener sessionListener;

    public BleStack(KeyResponseListener responseListener, KeySessionListener sessionListener) {
        this.responseListener = responseListener;
        this.sessionListener = sessionListener;
    }

    public byte[] process(byte[] frame) throws StackException, UnknownStackVersionException, InvalidKeyException2 {
        if (frame.length == 3 && frame[0] == HELLO) {
            String protocol = HexUtils.toHex(Arrays.copyOfRange(frame, 1, 3));
            if (!Arrays.asList(sessionListener.getSupportedProtocols()).contains(protocol)) {
                throw new UnknownStackVersionException("Lock speaks protocol " + protocol);
            }
            byte[] data = sessionListener.getKey().getData().getBytes(StandardCharsets.UTF_8);
            byte[] answer = new byte[3 + data.length];
            answer[0] = KEY;
            System.arraycopy(frame, 1, answer, 1, 2);
            System.arraycopy(data, 0, answer, 3, data.length);
            return answer;
        }
        if (frame.length >= 2 && frame[0] == RESULT) {
            sessionListener.getKey().setKeyTag(new KeyTagRequest(KeyTagRequest.DEFAULT_TAG), Arrays.copyOfRange(frame, 1, frame.length));
            responseListener.handleKeyResponse();
            return new byte[]{DONE};
        }
        throw new StackException("Unexpected frame " + HexUtils.toHex(frame));
    }
}
