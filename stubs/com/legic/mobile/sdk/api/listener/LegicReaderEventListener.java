// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// told what a reader (lock) does with the phone.
package com.legic.mobile.sdk.api.listener;

import com.legic.mobile.sdk.api.types.LcMessageMode;
import com.legic.mobile.sdk.api.types.LegicMobileSdkFileAddressingMode;
import com.legic.mobile.sdk.api.types.LegicNeonFile;
import com.legic.mobile.sdk.api.types.RfInterface;

public interface LegicReaderEventListener {
    void readerConnectEvent(long identifier, LegicMobileSdkFileAddressingMode mode, int readerType, RfInterface rfInterface);

    void readerReadFileEvent(LegicNeonFile file, RfInterface rfInterface);

    void readerWriteFileEvent(LegicNeonFile file, RfInterface rfInterface);

    void readerLcMessageEvent(byte[] data, LcMessageMode lcMessageMode, RfInterface rfInterface);

    void readerLcMessagePollingEvent(LcMessageMode lcMessageMode, RfInterface rfInterface);
}
