// Stand-in for the ASSA ABLOY Mobile Keys SDK (com.assaabloy.mobilekeys.api, a vendor SDK not in
// any registry): the outcome of a reader connection, with the lock's status payload.
package com.assaabloy.mobilekeys.api.ble;

public class OpeningResult {

    private final OpeningType openingType;
    private final OpeningStatus openingStatus;
    private final byte[] statusPayload;

    public OpeningResult(OpeningType openingType, OpeningStatus openingStatus, byte[] statusPayload) {
        this.openingType = openingType;
        this.openingStatus = openingStatus;
        this.statusPayload = statusPayload;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public byte[] getStatusPayload() {
        return statusPayload;
    }
}
