package com.oblevex.justinmobile.sdk.common;

/**
 * Sorts the status byte of a lock response frame. 2 is access granted and 3 access rejected;
 * every other status is an error that the session maps to an error code.
 */
public final class OpResult {

    public enum Group {
        ACCEPTED,
        REJECTED,
        FAILED
    }

    private OpResult() {
    }

    public static Group getGroup(byte status) {
        switch (status) {
            case 2:
                return Group.ACCEPTED;
            case 3:
                return Group.REJECTED;
            default:
                return Group.FAILED;
        }
    }
}
