// Stand-in for the ABTO VoIP SIP SDK (org.abtollc, a vendor SDK not in any registry): the audio and
// video codecs a call can use.
package org.abtollc.utils.codec;

public enum Codec {
    G729,
    GSM,
    PCMU,
    PCMA,
    H264,
    H263_1998
}
