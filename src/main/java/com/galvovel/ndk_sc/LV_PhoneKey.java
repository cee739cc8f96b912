package com.galvovel.ndk_sc;

/**
 * 手机钥匙: a door key issued to the phone for one room. The key content is hex text that
 * LV_BLELock sends to the lock in 19-byte packets.
 */
public class LV_PhoneKey {
    private long kid;
    private String roomId;
    private String keyContent;

    public LV_PhoneKey(long kid, String roomId, String keyContent) {
        this.kid = kid;
        this.roomId = roomId;
        this.keyContent = keyContent;
    }

    public long getKid() {
        return kid;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getKeyContent() {
        return keyContent;
    }

    @Override
    public String toString() {
        return "LV_PhoneKey{kid=" + kid + ", roomId=" + roomId + "}";
    }
}
