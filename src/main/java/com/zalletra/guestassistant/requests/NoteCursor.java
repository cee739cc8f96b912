/*
 * Writes Note objects into the ObjectBox store. put first stores the linked Request if the ToOne
 * holds one that still needs storing. It then converts readOn to a string and createdOn to a Date,
 * leaves out null fields, and writes everything in one native call. Afterwards the note is given
 * the store so its request relation can be loaded later.
 */
package com.zalletra.guestassistant.requests;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor for "Note".
 */
public final class NoteCursor extends Cursor<Note> {
    private static final Note_.NoteIdGetter ID_GETTER = Note_.__ID_GETTER;

    /**
     * readOn becomes a string column and createdOn a Date column; each has its own converter.
     */
    private final com.zalletra.guestassistant.requests.OffsetDateTimeConverter readOnConverter = new com.zalletra.guestassistant.requests.OffsetDateTimeConverter();
    private final com.zalletra.guestassistant.requests.OffsetDateTimeConverterDate createdOnConverter = new com.zalletra.guestassistant.requests.OffsetDateTimeConverterDate();

    private static final int __ID_requestId = Note_.requestId.id;
    private static final int __ID_serverId = Note_.serverId.id;
    private static final int __ID_text = Note_.text.id;
    private static final int __ID_wasSentByUser = Note_.wasSentByUser.id;
    private static final int __ID_wasRead = Note_.wasRead.id;
    private static final int __ID_readOn = Note_.readOn.id;
    private static final int __ID_createdOn = Note_.createdOn.id;

    /**
     * Binds the cursor to Note_'s entity description.
     */
    public NoteCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Note_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Note entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(Note entity) {
        ToOne<Request> request = entity.getRequest();
        // A Request that still needs storing is put before the note, so requestId below is read
        // after the target is stored.
        if (request != null && request.internalRequiresPutTarget()) {
            Cursor<Request> targetCursor = getRelationTargetCursor(Request.class);
            try {
                request.internalPutTarget(targetCursor);
            } finally {
                // Closed in finally, so the target cursor is released even if the put throws.
                targetCursor.close();
            }
        }
        // A null serverId, text, wasSentByUser, readOn or createdOn gets property id 0 and is left
        // out.
        Long serverId = entity.getServerId();
        int __id2 = serverId != null ? __ID_serverId : 0;
        String text = entity.getText();
        int __id3 = text != null ? __ID_text : 0;
        Boolean wasSentByUser = entity.getWasSentByUser();
        // wasSentByUser is unboxed only after its id check passes, so a null Boolean is skipped
        // rather than read.
        int __id4 = wasSentByUser != null ? __ID_wasSentByUser : 0;
        org.threeten.bp.OffsetDateTime readOn = entity.getReadOn();
        int __id6 = readOn != null ? __ID_readOn : 0;
        org.threeten.bp.OffsetDateTime createdOn = entity.getCreatedOn();
        // When present, createdOn is converted to a Date and stored as its getTime() milliseconds.
        int __id8 = createdOn != null ? __ID_createdOn : 0;
        // The string slots carry text and readOn, the long slots requestId, serverId and
        // createdOn, and the int slots the two booleans as 1 or 0.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, text,
                __id6, __id6 != 0 ? readOnConverter.convertToDatabaseValue(readOn) : null,
                0, null,
                0, null,
                __ID_requestId, entity.getRequestId(),
                __id2, __id2 != 0 ? serverId : 0,
                __id8, __id8 != 0 ? createdOnConverter.convertToDatabaseValue(createdOn).getTime() : 0,
                __id4, __id4 != 0 && wasSentByUser ? 1 : 0,
                __ID_wasRead, entity.getWasRead() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0);
        entity.setId(__assignedId);
        // Gives the note the store so its request ToOne can be resolved later.
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(Note entity) {
        // boxStoreForEntities comes from the Cursor base class.
        entity.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<Note> {
        @Override
        public Cursor<Note> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new NoteCursor(tx, cursor, boxStore);
        }
    }
}
