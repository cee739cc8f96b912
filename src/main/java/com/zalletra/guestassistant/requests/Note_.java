/*
 * Describes the Note entity to ObjectBox: names, entity id, eight properties, the cursor factory,
 * the id getter and the request relation. Property positions follow __ALL_PROPERTIES but property
 * ids do not; for example, requestId sits at position 1 with id 7. readOn is a String column and
 * createdOn a Date column, both read back as OffsetDateTime through their converters.
 */
package com.zalletra.guestassistant.requests;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "Note". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Note_ implements EntityInfo<Note> {

    // @formatter:off
    public static final Class<Note> __ENTITY_CLASS = Note.class;

    /**
     * Store name, equal to __ENTITY_NAME.
     */
    public static final String __DB_NAME = "Note";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "Note";

    /**
     * Builds a NoteCursor for each transaction.
     */
    public static final CursorFactory<Note> __CURSOR_FACTORY = new NoteCursor.Factory();

    static final NoteIdGetter __ID_GETTER = new NoteIdGetter();

    public static final Note_ __INSTANCE = new Note_();

    public static final Property<Note> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Holds the linked Request's id for the request relation below.
     */
    public static final Property<Note> requestId = new Property<>(__INSTANCE, 1, 7, long.class, "requestId");

    /**
     * A nullable Long; NoteCursor leaves it out when null.
     */
    public static final Property<Note> serverId = new Property<>(__INSTANCE, 2, 2, Long.class, "serverId");

    public static final Property<Note> text = new Property<>(__INSTANCE, 3, 3, String.class, "text");

    /**
     * A Boolean that may be null, unlike the plain boolean wasRead.
     */
    public static final Property<Note> wasSentByUser = new Property<>(__INSTANCE, 4, 4, Boolean.class, "wasSentByUser");

    public static final Property<Note> wasRead = new Property<>(__INSTANCE, 5, 5, boolean.class, "wasRead");

    public static final Property<Note> readOn = new Property<>(__INSTANCE, 6, 6, String.class, "readOn", false, "readOn", com.zalletra.guestassistant.requests.OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    /**
     * Declared as Date and mapped by OffsetDateTimeConverterDate; NoteCursor stores the Date's
     * milliseconds.
     */
    public static final Property<Note> createdOn = new Property<>(__INSTANCE, 7, 8, java.util.Date.class, "createdOn", false, "createdOn", com.zalletra.guestassistant.requests.OffsetDateTimeConverterDate.class, org.threeten.bp.OffsetDateTime.class);

    /**
     * In position order 0 to 7.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Note>[] __ALL_PROPERTIES = new Property[] {
            id,
            requestId,
            serverId,
            text,
            wasSentByUser,
            wasRead,
            readOn,
            createdOn
    };

    public static final Property<Note> __ID_PROPERTY = id;

    /**
     * The request this note belongs to, kept in requestId.
     */
    public static final RelationInfo<Note, Request> request = new RelationInfo<>(Note_.__INSTANCE, Request_.__INSTANCE, requestId, new ToOneGetter<Note>() {
        // Lets the store reach each note's ToOne to resolve or store the linked Request.
        @Override
        public ToOne<Request> getToOne(Note entity) {
            return entity.getRequest();
        }
    });
    // @formatter:on

    @Override
    public Class<Note> getEntityClass() {
        // Each getter returns the static value of matching name.
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Note>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Note> getIdProperty() {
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
    public CursorFactory<Note> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Note> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Used by NoteCursor.getId.
     */
    static final class NoteIdGetter implements IdGetter<Note> {
        @Override
        public long getId(Note object) {
            return object.getId();
        }
    }

}
