// Stand-in for the LEGIC Mobile SDK (com.legic.mobile.sdk.api, a vendor SDK not in any registry):
// one value of a file's metadata.
package com.legic.mobile.sdk.api.types;

public class LegicNeonFileMetaValue {

    private final String stringValue;

    public LegicNeonFileMetaValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
