/*
 * Writes ChatMessage objects into ObjectBox: put splits the fields over two native collect calls,
 * stores createdOn as its converted database value, and writes the id the box assigns back into
 * the entity. Property ids come from ChatMessage_, and Factory is how ChatMessage_ gives ObjectBox
 * a cursor for a transaction.
 */
package com.zalletra.guestassistant.chat;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "ChatMessage".
 */
public final class ChatMessageCursor extends Cursor<ChatMessage> {
    private static final ChatMessage_.ChatMessageIdGetter ID_GETTER = ChatMessage_.__ID_GETTER;

    /**
     * There is one converter per cursor; it turns createdOn into the String that the property is
     * stored as.
     */
    private final com.zalletra.guestassistant.requests.OffsetDateTimeConverter createdOnConverter = new com.zalletra.guestassistant.requests.OffsetDateTimeConverter();

    private static final int __ID_serverId = ChatMessage_.serverId.id;
    private static final int __ID_message = ChatMessage_.message.id;
    private static final int __ID_isFromUser = ChatMessage_.isFromUser.id;
    private static final int __ID_createdOn = ChatMessage_.createdOn.id;
    private static final int __ID_isRead = ChatMessage_.isRead.id;
    private static final int __ID_didNotifyAsRead = ChatMessage_.didNotifyAsRead.id;
    private static final int __ID_isLocalOnly = ChatMessage_.isLocalOnly.id;

    public ChatMessageCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChatMessage_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(ChatMessage entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(ChatMessage entity) {
        Long serverId = entity.getServerId();
        // A null value gets property id 0, which leaves its slot unused, so that property is
        // stored as absent.
        int __id2 = serverId != null ? __ID_serverId : 0;
        String message = entity.getMessage();
        int __id3 = message != null ? __ID_message : 0;
        org.threeten.bp.OffsetDateTime createdOn = entity.getCreatedOn();
        int __id5 = createdOn != null ? __ID_createdOn : 0;
        // The first call, flagged PUT_FLAG_FIRST with key 0, carries message, createdOn, serverId
        // and three of the booleans as 1 or 0, which fills its three int slots.
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id3, message,
                __id5, __id5 != 0 ? createdOnConverter.convertToDatabaseValue(createdOn) : null,
                0, null,
                0, null,
                __id2, __id2 != 0 ? serverId : 0,
                0, 0,
                0, 0,
                __ID_isFromUser, entity.isFromUser() ? 1 : 0,
                __ID_isRead, entity.isRead() ? 1 : 0,
                __ID_didNotifyAsRead, entity.getDidNotifyAsRead() ? 1 : 0,
                0, 0,
                0, 0);
        // isLocalOnly needs a fourth int slot, so it goes in the completing call; only this call
        // gets the entity's id and returns the id the object is stored under.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                __ID_isLocalOnly, entity.isLocalOnly() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<ChatMessage> {
        @Override
        public Cursor<ChatMessage> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ChatMessageCursor(tx, cursor, boxStore);
        }
    }
}
