/*
 * Describes the ChatMessage entity to ObjectBox: its names, its model id, each stored property
 * with its Java type and model id, the id property, the cursor factory and an id getter. Queries
 * name the Property constants here, and ChatMessageCursor reads their ids to tag the values it
 * writes. The static fields depend on declaration order, because Java initialises them from top to
 * bottom.
 */
package com.zalletra.guestassistant.chat;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ChatMessage". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ChatMessage_ implements EntityInfo<ChatMessage> {

    // @formatter:off
    public static final Class<ChatMessage> __ENTITY_CLASS = ChatMessage.class;

    public static final String __DB_NAME = "ChatMessage";

    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "ChatMessage";

    public static final CursorFactory<ChatMessage> __CURSOR_FACTORY = new ChatMessageCursor.Factory();

    static final ChatMessageIdGetter __ID_GETTER = new ChatMessageIdGetter();

    /**
     * This must stay above the Property fields, which pass __INSTANCE to their constructors; if it
     * were moved below them, they would receive null.
     */
    public static final ChatMessage_ __INSTANCE = new ChatMessage_();

    /**
     * The first number is the property's position in __ALL_PROPERTIES, the second is its model id;
     * true marks id as the box's id property.
     */
    public static final Property<ChatMessage> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<ChatMessage> serverId = new Property<>(__INSTANCE, 1, 2, Long.class, "serverId");

    public static final Property<ChatMessage> message = new Property<>(__INSTANCE, 2, 3, String.class, "message");

    public static final Property<ChatMessage> isFromUser = new Property<>(__INSTANCE, 3, 4, boolean.class, "isFromUser");

    /**
     * createdOn is stored as a String and converted to and from OffsetDateTime by
     * OffsetDateTimeConverter.
     */
    public static final Property<ChatMessage> createdOn = new Property<>(__INSTANCE, 4, 5, String.class, "createdOn", false, "createdOn", com.zalletra.guestassistant.requests.OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    public static final Property<ChatMessage> isRead = new Property<>(__INSTANCE, 5, 6, boolean.class, "isRead");

    public static final Property<ChatMessage> didNotifyAsRead = new Property<>(__INSTANCE, 6, 7, boolean.class, "didNotifyAsRead");

    public static final Property<ChatMessage> isLocalOnly = new Property<>(__INSTANCE, 7, 8, boolean.class, "isLocalOnly");

    /**
     * This must come after the properties it lists, in the same order as their first numbers; if
     * it were declared earlier it would hold nulls.
     */
    @SuppressWarnings("unchecked")
    public static final Property<ChatMessage>[] __ALL_PROPERTIES = new Property[] {
            id,
            serverId,
            message,
            isFromUser,
            createdOn,
            isRead,
            didNotifyAsRead,
            isLocalOnly
    };

    public static final Property<ChatMessage> __ID_PROPERTY = id;
    // @formatter:on

    @Override
    public Class<ChatMessage> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<ChatMessage>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ChatMessage> getIdProperty() {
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
    public CursorFactory<ChatMessage> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<ChatMessage> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the id straight from the entity; ChatMessageCursor uses the same getter for getId.
     */
    static final class ChatMessageIdGetter implements IdGetter<ChatMessage> {
        @Override
        public long getId(ChatMessage object) {
            return object.getId();
        }
    }

}
