/*
 * Describes the VisibleNotification entity to ObjectBox: names, entity id and seven properties,
 * the cursor factory and the id getter. The properties serve queries such as those in
 * NotificationsRepositoryImpl. time is declared as a String column converted to OffsetDateTime,
 * and entityId as a nullable Long.
 */
package com.zalletra.guestassistant.notifications;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "VisibleNotification". Can be used for QueryBuilder and for referencing DB names.
 */
public final class VisibleNotification_ implements EntityInfo<VisibleNotification> {

    // @formatter:off
    public static final Class<VisibleNotification> __ENTITY_CLASS = VisibleNotification.class;

    /**
     * Store name, equal to __ENTITY_NAME.
     */
    public static final String __DB_NAME = "VisibleNotification";

    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "VisibleNotification";

    /**
     * Builds a VisibleNotificationCursor for each transaction.
     */
    public static final CursorFactory<VisibleNotification> __CURSOR_FACTORY = new VisibleNotificationCursor.Factory();

    static final VisibleNotificationIdGetter __ID_GETTER = new VisibleNotificationIdGetter();

    public static final VisibleNotification_ __INSTANCE = new VisibleNotification_();

    /**
     * NotificationsRepositoryImpl sorts by this property, in descending order.
     */
    public static final Property<VisibleNotification> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<VisibleNotification> message = new Property<>(__INSTANCE, 1, 2, String.class, "message");

    /**
     * The arguments are the position in __ALL_PROPERTIES, then the property id. For title they
     * differ: position 2 but id 6, and the cursor uses the id.
     */
    public static final Property<VisibleNotification> title = new Property<>(__INSTANCE, 2, 6, String.class, "title");

    public static final Property<VisibleNotification> action = new Property<>(__INSTANCE, 3, 3, String.class, "action");

    /**
     * Stored as a String and read back as OffsetDateTime through OffsetDateTimeConverter, the same
     * converter the cursor applies on put.
     */
    public static final Property<VisibleNotification> time = new Property<>(__INSTANCE, 4, 4, String.class, "time", false, "time", com.zalletra.guestassistant.requests.OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    /**
     * Queried by NotificationsRepositoryImpl for the unread count and for markAllAsRead.
     */
    public static final Property<VisibleNotification> isRead = new Property<>(__INSTANCE, 5, 5, boolean.class, "isRead");

    /**
     * Long rather than long, so a notification may have no entity id.
     */
    public static final Property<VisibleNotification> entityId = new Property<>(__INSTANCE, 6, 7, Long.class, "entityId");

    /**
     * In position order 0 to 6, not property id order.
     */
    @SuppressWarnings("unchecked")
    public static final Property<VisibleNotification>[] __ALL_PROPERTIES = new Property[] {
            id,
            message,
            title,
            action,
            time,
            isRead,
            entityId
    };

    /**
     * The same object as id.
     */
    public static final Property<VisibleNotification> __ID_PROPERTY = id;
    // @formatter:on

    @Override
    public Class<VisibleNotification> getEntityClass() {
        // Each getter returns the static value of matching name.
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<VisibleNotification>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<VisibleNotification> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public CursorFactory<VisibleNotification> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<VisibleNotification> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Used by VisibleNotificationCursor.getId.
     */
    static final class VisibleNotificationIdGetter implements IdGetter<VisibleNotification> {
        @Override
        public long getId(VisibleNotification object) {
            return object.getId();
        }
    }

}
