/*
 * Writes VisibleNotification objects into the ObjectBox store. put converts time to its stored
 * string with OffsetDateTimeConverter and leaves out null fields. It sends the values in two
 * native calls because there are more strings than one call carries. Factory makes one cursor per
 * transaction.
 */
package com.zalletra.guestassistant.notifications;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "VisibleNotification".
 */
public final class VisibleNotificationCursor extends Cursor<VisibleNotification> {
    private static final VisibleNotification_.VisibleNotificationIdGetter ID_GETTER = VisibleNotification_.__ID_GETTER;

    /**
     * One converter per cursor, used only for time.
     */
    private final com.zalletra.guestassistant.requests.OffsetDateTimeConverter timeConverter = new com.zalletra.guestassistant.requests.OffsetDateTimeConverter();

    /**
     * Property ids from VisibleNotification_. title's id differs from its position there.
     */
    private static final int __ID_message = VisibleNotification_.message.id;
    private static final int __ID_title = VisibleNotification_.title.id;
    private static final int __ID_action = VisibleNotification_.action.id;
    private static final int __ID_time = VisibleNotification_.time.id;
    private static final int __ID_isRead = VisibleNotification_.isRead.id;
    private static final int __ID_entityId = VisibleNotification_.entityId.id;

    /**
     * Binds the cursor to VisibleNotification_'s entity description.
     */
    public VisibleNotificationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, VisibleNotification_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(VisibleNotification entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(VisibleNotification entity) {
        String message = entity.getMessage();
        // Each nullable value gets property id 0 when null, so its slot is skipped. time and
        // entityId follow the same rule.
        int __id2 = message != null ? __ID_message : 0;
        String title = entity.getTitle();
        int __id6 = title != null ? __ID_title : 0;
        String action = entity.getAction();
        int __id3 = action != null ? __ID_action : 0;
        org.threeten.bp.OffsetDateTime time = entity.getTime();
        int __id4 = time != null ? __ID_time : 0;
        Long entityId = entity.getEntityId();
        int __id7 = entityId != null ? __ID_entityId : 0;
        // message, title, action and the converted time make four strings, but collect313311 takes
        // three. So this call opens the object with PUT_FLAG_FIRST and carries only them.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, message,
                __id6, title,
                __id3, action,
                __id4, __id4 != 0 ? timeConverter.convertToDatabaseValue(time) : null);
        // The second call finishes the object with PUT_FLAG_COMPLETE. It passes the entity's id,
        // the entityId long (or 0 with id 0 when null), and isRead as 1 or 0.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, null,
                0, null,
                0, null,
                0, null,
                __id7, __id7 != 0 ? entityId : 0,
                0, 0,
                0, 0,
                __ID_isRead, entity.isRead() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // The id the store used is written back onto the object and returned.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<VisibleNotification> {
        @Override
        public Cursor<VisibleNotification> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new VisibleNotificationCursor(tx, cursor, boxStore);
        }
    }
}
