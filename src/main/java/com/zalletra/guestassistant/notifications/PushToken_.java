/*
 * Describes the PushToken entity to ObjectBox: its names, entity id and six properties, the cursor
 * factory and the id getter. The properties are used in queries and by PushTokenCursor. The
 * getters below only return these static values.
 */
package com.zalletra.guestassistant.notifications;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "PushToken". Can be used for QueryBuilder and for referencing DB names.
 */
public final class PushToken_ implements EntityInfo<PushToken> {

    // @formatter:off
    public static final Class<PushToken> __ENTITY_CLASS = PushToken.class;

    /**
     * Name in the store; __ENTITY_NAME has the same value.
     */
    public static final String __DB_NAME = "PushToken";

    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "PushToken";

    /**
     * Used by the store to build PushTokenCursor instances.
     */
    public static final CursorFactory<PushToken> __CURSOR_FACTORY = new PushTokenCursor.Factory();

    static final PushTokenIdGetter __ID_GETTER = new PushTokenIdGetter();

    /**
     * The single instance passed to each Property and to the cursor's constructor.
     */
    public static final PushToken_ __INSTANCE = new PushToken_();

    /**
     * The two numbers are the position in __ALL_PROPERTIES and the property id that
     * PushTokenCursor tags values with. true marks this as the id property.
     */
    public static final Property<PushToken> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * token and serverId are nullable strings, and the cursor leaves them out when null.
     */
    public static final Property<PushToken> token = new Property<>(__INSTANCE, 1, 2, String.class, "token");

    /**
     * appId, entityId and userId are plain longs, written on every put.
     */
    public static final Property<PushToken> appId = new Property<>(__INSTANCE, 2, 3, long.class, "appId");

    public static final Property<PushToken> entityId = new Property<>(__INSTANCE, 3, 4, long.class, "entityId");

    public static final Property<PushToken> userId = new Property<>(__INSTANCE, 4, 5, long.class, "userId");

    public static final Property<PushToken> serverId = new Property<>(__INSTANCE, 5, 6, String.class, "serverId");

    /**
     * Ordered by the positions given to each Property, 0 to 5.
     */
    @SuppressWarnings("unchecked")
    public static final Property<PushToken>[] __ALL_PROPERTIES = new Property[] {
            id,
            token,
            appId,
            entityId,
            userId,
            serverId
    };

    /**
     * The same object as id; getIdProperty returns it.
     */
    public static final Property<PushToken> __ID_PROPERTY = id;
    // @formatter:on

    @Override
    public Class<PushToken> getEntityClass() {
        // Each getter returns the static value of matching name.
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<PushToken>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PushToken> getIdProperty() {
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
    public CursorFactory<PushToken> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<PushToken> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads id through PushToken's getter; PushTokenCursor.getId calls it.
     */
    static final class PushTokenIdGetter implements IdGetter<PushToken> {
        @Override
        public long getId(PushToken object) {
            return object.getId();
        }
    }

}
