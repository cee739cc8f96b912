/*
 * Writes PushToken objects into the ObjectBox store. put gathers the fields and hands them to one
 * native collect call. Factory lets the store create a cursor for each transaction. Property ids
 * and the id getter come from PushToken_.
 */
package com.zalletra.guestassistant.notifications;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "PushToken".
 */
public final class PushTokenCursor extends Cursor<PushToken> {
    /**
     * Reads the id through PushToken_'s getter.
     */
    private static final PushToken_.PushTokenIdGetter ID_GETTER = PushToken_.__ID_GETTER;

    /**
     * Property ids from PushToken_, read once; each value in put is tagged with one of them.
     */
    private static final int __ID_token = PushToken_.token.id;
    private static final int __ID_appId = PushToken_.appId.id;
    private static final int __ID_entityId = PushToken_.entityId.id;
    private static final int __ID_userId = PushToken_.userId.id;
    private static final int __ID_serverId = PushToken_.serverId.id;

    /**
     * Binds the cursor to PushToken_'s entity description.
     */
    public PushTokenCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PushToken_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(PushToken entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(PushToken entity) {
        String token = entity.getToken();
        // A null string is passed with property id 0, which leaves that slot out of the object.
        int __id2 = token != null ? __ID_token : 0;
        String serverId = entity.getServerId();
        int __id6 = serverId != null ? __ID_serverId : 0;
        // Two strings, three longs and the remaining empty slots fit one call, so this call
        // carries both the first and the complete flag.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, token,
                __id6, serverId,
                0, null,
                0, null,
                __ID_appId, entity.getAppId(),
                __ID_entityId, entity.getEntityId(),
                __ID_userId, entity.getUserId(),
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // The id the store used is written back onto the object and returned.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<PushToken> {
        @Override
        public Cursor<PushToken> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            // Each call returns a new cursor for the given transaction.
            return new PushTokenCursor(tx, cursor, boxStore);
        }
    }
}
