// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry): a
// file on the phone (a key), with its id, state and metadata.
package com.legic.mobile.sdk.api.types;

import java.util.Map;

public class LegicNeonFile {

    private final byte[] fileId;
    private final Map<String, LegicNeonFileMetaValue> metaData;
    private final LegicNeonFileState fileState;

    public LegicNeonFile(byte[] fileId, LegicNeonFileState fileState, Map<String, LegicNeonFileMetaValue> metaData) {
        this.fileId = fileId;
        this.fileState = fileState;
        this.metaData = metaData;
    }

    public byte[] getFileId() {
        return fileId;
    }

    public LegicNeonFileState getFileState() {
        return fileState;
    }

    public Map<String, LegicNeonFileMetaValue> getMetaData() {
        return metaData;
    }

    @Override
    public String toString() {
        return "LegicNeonFile{" + fileState + ", " + metaData + "}";
    }
}
