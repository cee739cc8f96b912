/*
 * Describes the Request entity to ObjectBox: its name, entity id, id property, each stored
 * property with its type and converter, the cursor factory and the notes relation. Each Property
 * carries an ordinal, its position in __ALL_PROPERTIES, and a model id, which RequestCursor reads
 * to address the property in put. The static fields are initialised top to bottom, so __INSTANCE
 * is built before the properties that refer to it.
 */
package com.zalletra.guestassistant.requests;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;
import java.util.List;

/**
 * Properties for entity "Request". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Request_ implements EntityInfo<Request> {

    // @formatter:off
    public static final Class<Request> __ENTITY_CLASS = Request.class;

    public static final String __DB_NAME = "Request";

    /**
     * Model id of the entity, kept apart from the name used in the database.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "Request";

    public static final CursorFactory<Request> __CURSOR_FACTORY = new RequestCursor.Factory();

    /**
     * Reads the id through Request.getId; RequestCursor uses the same instance.
     */
    static final RequestIdGetter __ID_GETTER = new RequestIdGetter();

    /**
     * Declared before every Property because each property captures __INSTANCE when it is built;
     * placed below them, they would hold null.
     */
    public static final Request_ __INSTANCE = new Request_();

    /**
     * The arguments are ordinal 0, model id 1, the Java type, the name, the id flag and the
     * database name.
     */
    public static final Property<Request> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<Request> serverId = new Property<>(__INSTANCE, 1, 2, Long.class, "serverId");

    /**
     * For converted properties the declared type is the stored one, String, and the last two
     * arguments name the converter and the entity's own type. oldData is a Map in Request but a
     * string in the database.
     */
    public static final Property<Request> oldData = new Property<>(__INSTANCE, 2, 7, String.class, "oldData", false, "oldData", com.zalletra.guestassistant.requests.MapConverter.class, java.util.Map.class);

    public static final Property<Request> newData = new Property<>(__INSTANCE, 3, 26, String.class, "newData", false, "newData", com.zalletra.guestassistant.requests.RequestFieldConverter.class, java.util.List.class);

    public static final Property<Request> updatedOn = new Property<>(__INSTANCE, 4, 8, String.class, "updatedOn", false, "updatedOn", com.zalletra.guestassistant.requests.OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    public static final Property<Request> state = new Property<>(__INSTANCE, 5, 9, String.class, "state", false, "state", com.zalletra.guestassistant.requests.RequestStateConverter.class, com.zalletra.guestassistant.requests.RequestState.class);

    public static final Property<Request> createdOn = new Property<>(__INSTANCE, 6, 10, String.class, "createdOn", false, "createdOn", com.zalletra.guestassistant.requests.OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    /**
     * Stored as a Date without a converter; RequestCursor writes it as milliseconds from getTime.
     */
    public static final Property<Request> lastCheckForNotes = new Property<>(__INSTANCE, 7, 17, java.util.Date.class, "lastCheckForNotes");

    public static final Property<Request> unreadNotes = new Property<>(__INSTANCE, 8, 18, Integer.class, "unreadNotes");

    public static final Property<Request> typeId = new Property<>(__INSTANCE, 9, 11, Long.class, "typeId");

    public static final Property<Request> typeName = new Property<>(__INSTANCE, 10, 12, String.class, "typeName");

    public static final Property<Request> typeIcon = new Property<>(__INSTANCE, 11, 13, String.class, "typeIcon");

    public static final Property<Request> typeImage = new Property<>(__INSTANCE, 12, 14, String.class, "typeImage");

    public static final Property<Request> typeBackgroundImage = new Property<>(__INSTANCE, 13, 15, String.class, "typeBackgroundImage");

    public static final Property<Request> lastNoteCreatedOn = new Property<>(__INSTANCE, 14, 19, String.class, "lastNoteCreatedOn", false, "lastNoteCreatedOn", com.zalletra.guestassistant.requests.OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    public static final Property<Request> mostRecentCachedNote = new Property<>(__INSTANCE, 15, 20, String.class, "mostRecentCachedNote", false, "mostRecentCachedNote", com.zalletra.guestassistant.requests.OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    /**
     * Primitive, so it always has a value; RequestCursor writes it even when false.
     */
    public static final Property<Request> needsNotesUpdate = new Property<>(__INSTANCE, 16, 21, boolean.class, "needsNotesUpdate");

    public static final Property<Request> userFields = new Property<>(__INSTANCE, 17, 22, String.class, "userFields", false, "userFields", com.zalletra.guestassistant.requests.StringListConverter.class, java.util.List.class);

    public static final Property<Request> content = new Property<>(__INSTANCE, 18, 23, String.class, "content", false, "content", com.zalletra.guestassistant.requests.RequestContentConverter.class, com.zalletra.guestassistant.requests.RequestContent.class);

    public static final Property<Request> uniworld = new Property<>(__INSTANCE, 19, 25, String.class, "uniworld", false, "uniworld", com.zalletra.guestassistant.requests.UniworldRequestConverter.class, com.zalletra.guestassistant.requests.UniworldRequest.class);

    /**
     * Listed in ordinal order: each property's position here equals its second constructor
     * argument, from id at 0 to uniworld at 19.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Request>[] __ALL_PROPERTIES = new Property[] {
            id,
            serverId,
            oldData,
            newData,
            updatedOn,
            state,
            createdOn,
            lastCheckForNotes,
            unreadNotes,
            typeId,
            typeName,
            typeIcon,
            typeImage,
            typeBackgroundImage,
            lastNoteCreatedOn,
            mostRecentCachedNote,
            needsNotesUpdate,
            userFields,
            content,
            uniworld
    };

    public static final Property<Request> __ID_PROPERTY = id;

    /**
     * The request's notes: those whose requestId points at it.
     */
    public static final RelationInfo<Request, Note> notes = new RelationInfo<>(Request_.__INSTANCE, Note_.__INSTANCE, new ToManyGetter<Request>() {
        @Override
        public List<Note> getToMany(Request entity) {
            // Lets ObjectBox reach the request's list of notes when it applies or loads the
            // relation.
            return entity.getNotes();
        }
    }, Note_.requestId, new ToOneGetter<Note>() {
        @Override
        public ToOne<Request> getToOne(Note entity) {
            // The other side of the relation: a note's ToOne to its request, which ObjectBox keeps
            // in step with Note_.requestId, the property passed between the two getters.
            return entity.getRequest();
        }
    });
    // @formatter:on

    @Override
    public Class<Request> getEntityClass() {
        // The getters below return the static constants, so every caller sees the same shared
        // objects.
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Request>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Request> getIdProperty() {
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
    public CursorFactory<Request> getCursorFactory() {
        // Cursors for this entity come from RequestCursor.Factory through this getter.
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Request> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the id straight from the entity, the value RequestCursor.put also passes down and then
     * overwrites with the assigned id.
     */
    static final class RequestIdGetter implements IdGetter<Request> {
        @Override
        public long getId(Request object) {
            return object.getId();
        }
    }

}
