/*
 * Writes Request entities into their ObjectBox box. put reads each property from the entity, turns
 * the custom types into their stored string form through one converter instance per property, and
 * hands the values to the native cursor in four collect calls that together form one put. Property
 * ids come from Request_, whose Factory creates this cursor. After the put the request gets its
 * assigned id and a link back to the store, and its pending notes are written.
 */
package com.zalletra.guestassistant.requests;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "Request".
 */
public final class RequestCursor extends Cursor<Request> {
    /**
     * Shared with Request_, so getId here and the entity info read the id the same way.
     */
    private static final Request_.RequestIdGetter ID_GETTER = Request_.__ID_GETTER;

    /**
     * One converter per stored property, even where two properties share a converter class; each
     * is called only for a non-null value.
     */
    private final com.zalletra.guestassistant.requests.MapConverter oldDataConverter = new com.zalletra.guestassistant.requests.MapConverter();
    private final com.zalletra.guestassistant.requests.RequestFieldConverter newDataConverter = new com.zalletra.guestassistant.requests.RequestFieldConverter();
    private final com.zalletra.guestassistant.requests.OffsetDateTimeConverter updatedOnConverter = new com.zalletra.guestassistant.requests.OffsetDateTimeConverter();
    private final com.zalletra.guestassistant.requests.RequestStateConverter stateConverter = new com.zalletra.guestassistant.requests.RequestStateConverter();
    private final com.zalletra.guestassistant.requests.OffsetDateTimeConverter createdOnConverter = new com.zalletra.guestassistant.requests.OffsetDateTimeConverter();
    private final com.zalletra.guestassistant.requests.OffsetDateTimeConverter lastNoteCreatedOnConverter = new com.zalletra.guestassistant.requests.OffsetDateTimeConverter();
    private final com.zalletra.guestassistant.requests.OffsetDateTimeConverter mostRecentCachedNoteConverter = new com.zalletra.guestassistant.requests.OffsetDateTimeConverter();
    private final com.zalletra.guestassistant.requests.StringListConverter userFieldsConverter = new com.zalletra.guestassistant.requests.StringListConverter();
    private final com.zalletra.guestassistant.requests.RequestContentConverter contentConverter = new com.zalletra.guestassistant.requests.RequestContentConverter();
    private final com.zalletra.guestassistant.requests.UniworldRequestConverter uniworldConverter = new com.zalletra.guestassistant.requests.UniworldRequestConverter();

    /**
     * These are model property ids, not positions: serverId is id 2 and newData id 26, which is
     * why the locals in put are named __id2 and __id26.
     */
    private static final int __ID_serverId = Request_.serverId.id;
    private static final int __ID_oldData = Request_.oldData.id;
    private static final int __ID_newData = Request_.newData.id;
    private static final int __ID_updatedOn = Request_.updatedOn.id;
    private static final int __ID_state = Request_.state.id;
    private static final int __ID_createdOn = Request_.createdOn.id;
    private static final int __ID_lastCheckForNotes = Request_.lastCheckForNotes.id;
    private static final int __ID_unreadNotes = Request_.unreadNotes.id;
    private static final int __ID_typeId = Request_.typeId.id;
    private static final int __ID_typeName = Request_.typeName.id;
    private static final int __ID_typeIcon = Request_.typeIcon.id;
    private static final int __ID_typeImage = Request_.typeImage.id;
    private static final int __ID_typeBackgroundImage = Request_.typeBackgroundImage.id;
    private static final int __ID_lastNoteCreatedOn = Request_.lastNoteCreatedOn.id;
    private static final int __ID_mostRecentCachedNote = Request_.mostRecentCachedNote.id;
    private static final int __ID_needsNotesUpdate = Request_.needsNotesUpdate.id;
    private static final int __ID_userFields = Request_.userFields.id;
    private static final int __ID_content = Request_.content.id;
    private static final int __ID_uniworld = Request_.uniworld.id;

    public RequestCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Request_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Request entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(Request entity) {
        // For each nullable property the local id is the property's model id when the value is set
        // and 0 otherwise. An id of 0 marks the slot as unused, so the property is written as
        // absent instead of as a default. With serverId null, __id2 is 0 and the 0 passed beside
        // it is ignored.
        Long serverId = entity.getServerId();
        int __id2 = serverId != null ? __ID_serverId : 0;
        java.util.Map oldData = entity.getOldData();
        int __id7 = oldData != null ? __ID_oldData : 0;
        java.util.List newData = entity.getNewData();
        int __id26 = newData != null ? __ID_newData : 0;
        org.threeten.bp.OffsetDateTime updatedOn = entity.getUpdatedOn();
        int __id8 = updatedOn != null ? __ID_updatedOn : 0;
        com.zalletra.guestassistant.requests.RequestState state = entity.getState();
        int __id9 = state != null ? __ID_state : 0;
        org.threeten.bp.OffsetDateTime createdOn = entity.getCreatedOn();
        int __id10 = createdOn != null ? __ID_createdOn : 0;
        java.util.Date lastCheckForNotes = entity.getLastCheckForNotes();
        int __id17 = lastCheckForNotes != null ? __ID_lastCheckForNotes : 0;
        Integer unreadNotes = entity.getUnreadNotes();
        int __id18 = unreadNotes != null ? __ID_unreadNotes : 0;
        Long typeId = entity.getTypeId();
        int __id11 = typeId != null ? __ID_typeId : 0;
        String typeName = entity.getTypeName();
        int __id12 = typeName != null ? __ID_typeName : 0;
        String typeIcon = entity.getTypeIcon();
        int __id13 = typeIcon != null ? __ID_typeIcon : 0;
        String typeImage = entity.getTypeImage();
        int __id14 = typeImage != null ? __ID_typeImage : 0;
        String typeBackgroundImage = entity.getTypeBackgroundImage();
        int __id15 = typeBackgroundImage != null ? __ID_typeBackgroundImage : 0;
        org.threeten.bp.OffsetDateTime lastNoteCreatedOn = entity.getLastNoteCreatedOn();
        int __id19 = lastNoteCreatedOn != null ? __ID_lastNoteCreatedOn : 0;
        org.threeten.bp.OffsetDateTime mostRecentCachedNote = entity.getMostRecentCachedNote();
        int __id20 = mostRecentCachedNote != null ? __ID_mostRecentCachedNote : 0;
        java.util.List userFields = entity.getUserFields();
        int __id22 = userFields != null ? __ID_userFields : 0;
        com.zalletra.guestassistant.requests.RequestContent content = entity.getContent();
        int __id23 = content != null ? __ID_content : 0;
        com.zalletra.guestassistant.requests.UniworldRequest uniworld = entity.getUniworld();
        int __id25 = uniworld != null ? __ID_uniworld : 0;
        // PUT_FLAG_FIRST opens the put and the calls with flag 0 add more values to it. The order
        // of the calls matters, since only the last call, with PUT_FLAG_COMPLETE, finishes the
        // object and returns its id.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id7, __id7 != 0 ? oldDataConverter.convertToDatabaseValue(oldData) : null,
                __id26, __id26 != 0 ? newDataConverter.convertToDatabaseValue(newData) : null,
                __id8, __id8 != 0 ? updatedOnConverter.convertToDatabaseValue(updatedOn) : null,
                __id9, __id9 != 0 ? stateConverter.convertToDatabaseValue(state) : null);
        // Plain string properties go in as they are; only converted properties need the null check
        // around the converter call.
        collect400000(cursor, 0, 0,
                __id10, __id10 != 0 ? createdOnConverter.convertToDatabaseValue(createdOn) : null,
                __id12, typeName,
                __id13, typeIcon,
                __id14, typeImage);
        collect400000(cursor, 0, 0,
                __id15, typeBackgroundImage,
                __id19, __id19 != 0 ? lastNoteCreatedOnConverter.convertToDatabaseValue(lastNoteCreatedOn) : null,
                __id20, __id20 != 0 ? mostRecentCachedNoteConverter.convertToDatabaseValue(mostRecentCachedNote) : null,
                __id22, __id22 != 0 ? userFieldsConverter.convertToDatabaseValue(userFields) : null);
        // Passing the entity's current id lets ObjectBox update the existing object, while 0 asks
        // it for a new id. This call also carries the numeric values: lastCheckForNotes as epoch
        // milliseconds from Date.getTime, and needsNotesUpdate as 1 or 0 under its id even when
        // false, because a primitive boolean is never absent. Pairs of 0 fill the slots this
        // entity does not use.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id23, __id23 != 0 ? contentConverter.convertToDatabaseValue(content) : null,
                __id25, __id25 != 0 ? uniworldConverter.convertToDatabaseValue(uniworld) : null,
                0, null,
                0, null,
                __id2, __id2 != 0 ? serverId : 0,
                __id17, __id17 != 0 ? lastCheckForNotes.getTime() : 0,
                __id11, __id11 != 0 ? typeId : 0,
                __id18, __id18 != 0 ? unreadNotes : 0,
                __ID_needsNotesUpdate, entity.getNeedsNotesUpdate() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0);
        // The id is set before the notes are applied, so the notes relation sees the request's
        // assigned id.
        entity.setId(__assignedId);
        // Links the entity to the store so its relations can be read from it after the put.
        attachEntity(entity);
        // Writes the changes pending on the notes list, such as added or removed notes, within the
        // same transaction.
        checkApplyToManyToDb(entity.getNotes(), Note.class);
        return __assignedId;
    }

    private void attachEntity(Request entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    /**
     * Handed out as Request_.__CURSOR_FACTORY, which ObjectBox uses to open a cursor for a
     * transaction.
     */
    static final class Factory implements CursorFactory<Request> {
        @Override
        public Cursor<Request> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RequestCursor(tx, cursor, boxStore);
        }
    }
}
