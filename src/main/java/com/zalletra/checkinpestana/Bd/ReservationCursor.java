/*
 * Writes Reservation objects into an ObjectBox box. put reads each field and turns the date and
 * list fields into database values through converters held by each cursor. It passes the fields to
 * the native cursor in four calls: three that take four property slots each, then one that
 * completes the row and returns its id. A null field is sent with property id 0, so it is not
 * written. Factory wraps each transaction and native handle it is given in a new cursor, and getId
 * reads the id through Reservation_'s getter.
 */
package com.zalletra.checkinpestana.Bd;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "Reservation".
 */
public final class ReservationCursor extends Cursor<Reservation> {
    /**
     * Static, so every ReservationCursor shares the same id getter.
     */
    private static final Reservation_.ReservationIdGetter ID_GETTER = Reservation_.__ID_GETTER;
    /**
     * There is one converter per date field, held per cursor instance. Each converter is called
     * only with a non-null value, because put checks for null before converting.
     */
    private final OffsetDateTimeConverter check_in_dateConverter = new OffsetDateTimeConverter();
    private final OffsetDateTimeConverter check_out_dateConverter = new OffsetDateTimeConverter();
    private final OffsetDateTimeConverter onlineCheckinStartConverter = new OffsetDateTimeConverter();
    private final OffsetDateTimeConverter onlineCheckinEndConverter = new OffsetDateTimeConverter();
    /**
     * Turns rateDetails into its stored form; like the date converters, it is never handed null by
     * put.
     */
    private final StringListConverter rateDetailsConverter = new StringListConverter();

    /**
     * Property ids are read once from Reservation_ when the class loads, so put uses cached ints
     * instead of looking up each property on every write.
     */
    private static final int __ID_entityName = Reservation_.entityName.id;
    private static final int __ID_hotelCode = Reservation_.hotelCode.id;
    private static final int __ID_check_in_date = Reservation_.check_in_date.id;
    private static final int __ID_check_out_date = Reservation_.check_out_date.id;
    private static final int __ID_onlineCheckinStart = Reservation_.onlineCheckinStart.id;
    private static final int __ID_onlineCheckinEnd = Reservation_.onlineCheckinEnd.id;
    private static final int __ID_reservation_code = Reservation_.reservation_code.id;
    private static final int __ID_lastName = Reservation_.lastName.id;
    private static final int __ID_numberGuests = Reservation_.numberGuests.id;
    private static final int __ID_roomTypeName = Reservation_.roomTypeName.id;
    private static final int __ID_roomNumber = Reservation_.roomNumber.id;
    private static final int __ID_stage = Reservation_.stage.id;
    private static final int __ID_rateDetails = Reservation_.rateDetails.id;

    /**
     * tx and cursor are the transaction and the native handle this cursor writes through; Factory
     * is what calls this.
     */
    public ReservationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Reservation_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Reservation entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(Reservation entity) {
        // Each field is paired with its property id, or with 0 when it is null. For a reservation
        // with entityName set and hotelCode null, __id2 is __ID_entityName and __id3 is 0, so only
        // entityName is written by the first call.
        String entityName = entity.getEntityName();
        int __id2 = entityName != null ? __ID_entityName : 0;
        String hotelCode = entity.getHotelCode();
        int __id3 = hotelCode != null ? __ID_hotelCode : 0;
        org.threeten.bp.OffsetDateTime check_in_date = entity.getCheck_in_date();
        int __id4 = check_in_date != null ? __ID_check_in_date : 0;
        org.threeten.bp.OffsetDateTime check_out_date = entity.getCheck_out_date();
        int __id5 = check_out_date != null ? __ID_check_out_date : 0;
        // PUT_FLAG_FIRST opens the row. This call passes 0 where the final call passes the
        // entity's id.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, entityName,
                __id3, hotelCode,
                __id4, __id4 != 0 ? check_in_dateConverter.convertToDatabaseValue(check_in_date) : null,
                __id5, __id5 != 0 ? check_out_dateConverter.convertToDatabaseValue(check_out_date) : null);
        org.threeten.bp.OffsetDateTime onlineCheckinStart = entity.getOnlineCheckinStart();
        int __id6 = onlineCheckinStart != null ? __ID_onlineCheckinStart : 0;
        org.threeten.bp.OffsetDateTime onlineCheckinEnd = entity.getOnlineCheckinEnd();
        int __id7 = onlineCheckinEnd != null ? __ID_onlineCheckinEnd : 0;
        String reservation_code = entity.getReservation_code();
        int __id8 = reservation_code != null ? __ID_reservation_code : 0;
        String lastName = entity.getLastName();
        int __id9 = lastName != null ? __ID_lastName : 0;
        // A flag of 0 adds to the row already opened without finishing it; the online check-in
        // dates go through their converters only when they are set.
        collect400000(cursor, 0, 0,
                __id6, __id6 != 0 ? onlineCheckinStartConverter.convertToDatabaseValue(onlineCheckinStart) : null,
                __id7, __id7 != 0 ? onlineCheckinEndConverter.convertToDatabaseValue(onlineCheckinEnd) : null,
                __id8, reservation_code,
                __id9, lastName);
        String numberGuests = entity.getNumberGuests();
        int __id10 = numberGuests != null ? __ID_numberGuests : 0;
        String roomTypeName = entity.getRoomTypeName();
        int __id11 = roomTypeName != null ? __ID_roomTypeName : 0;
        String roomNumber = entity.getRoomNumber();
        int __id12 = roomNumber != null ? __ID_roomNumber : 0;
        String stage = entity.getStage();
        int __id13 = stage != null ? __ID_stage : 0;
        // These four string fields are stored as they are, with no converter.
        collect400000(cursor, 0, 0,
                __id10, numberGuests,
                __id11, roomTypeName,
                __id12, roomNumber,
                __id13, stage);
        // rateDetails is the fourteenth and last property, so it is the only value in the final
        // call.
        java.util.List<String> rateDetails = entity.getRateDetails();
        int __id14 = rateDetails != null ? __ID_rateDetails : 0;
        // The last call completes the row and returns the id it was stored under; a null id is
        // sent as 0, which asks for a new one.
        Long id = entity.getId();
        // Every pair after rateDetails carries id 0, so those slots write nothing.
        long __assignedId = collect313311(cursor, id != null ? id : 0, PUT_FLAG_COMPLETE,
                __id14, __id14 != 0 ? rateDetailsConverter.convertToDatabaseValue(rateDetails) : null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // Storing the assigned id back means a second put of the same object sends that id instead
        // of 0.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * Creates a ReservationCursor for each transaction and native handle it is given.
     */
    static final class Factory implements CursorFactory<Reservation> {
        @Override
        public Cursor<Reservation> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ReservationCursor(tx, cursor, boxStore);
        }
    }
}
