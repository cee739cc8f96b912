package com.galvovel.ndk_sc;

/**
 * 开门记录: one opening by a phone key, reported by the lock and uploaded with
 * LV_RequestAction.addKeyOpenRecord.
 */
public class LV_KeyOpenRecord {
    private long kid;
    private String roomId;
    private long openTime;

    public LV_KeyOpenRecord(long kid, String roomId, long openTime) {
        this.kid = kid;
        this.roomId = roomId;
        this.openTime = openTime;
    }

    public long getKid() {
        return kid;
    }

    public String getRoomId() {
        return roomId;
    }

    public long getOpenTime() {
        return openTime;
    }

    @Override
    public String toString() {
        return "LV_KeyOpenRecord{kid=" + kid + ", roomId=" + roomId + ", openTime=" + openTime + "}";
    }
}
