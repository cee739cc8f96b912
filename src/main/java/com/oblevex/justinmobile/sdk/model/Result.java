package com.oblevex.justinmobile.sdk.model;

/**
 * Outcome of an opening as the lock answered it. opResult is the lock's status: 2 means access
 * granted and 3 access rejected (see OpResult.getGroup).
 */
public class Result {
    private final int opResult;

    public Result(int opResult) {
        this.opResult = opResult;
    }

    public int getOpResult() {
        return opResult;
    }

    @Override
    public String toString() {
        return "Result(opResult=" + opResult + ")";
    }
}
