/*
 * Describes the Reservation entity to ObjectBox: one static Property per stored field, plus the
 * cursor factory and id getter the box uses to read and write rows. Queries name these Property
 * fields, and every EntityInfo getter below hands out the same static objects instead of building
 * new ones. The four date fields hold OffsetDateTime values in the entity but are String columns
 * in the store, translated by OffsetDateTimeConverter. rateDetails is a List kept as one String
 * through StringListConverter.
 */
package com.zalletra.checkinpestana.Bd;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Reservation". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Reservation_ implements EntityInfo<Reservation> {

    // @formatter:off
    public static final Class<Reservation> __ENTITY_CLASS = Reservation.class;

    public static final String __DB_NAME = "Reservation";

    /**
     * The entity's id in the store model; it and __DB_NAME are what getEntityId and getDbName
     * report.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "Reservation";

    public static final CursorFactory<Reservation> __CURSOR_FACTORY = new ReservationCursor.Factory();

    static final ReservationIdGetter __ID_GETTER = new ReservationIdGetter();

    /**
     * Must stay above the Property fields: static fields initialize in textual order, so a
     * Property declared before it would receive a null entity info.
     */
    public static final Reservation_ __INSTANCE = new Reservation_();

    /**
     * The first number is the property's position in __ALL_PROPERTIES and the second its id in the
     * store's model, one higher in every property here (0 and 1 for id); the true flag marks it as
     * the id property.
     */
    public static final Property<Reservation> id = new Property<>(__INSTANCE, 0, 1, Long.class, "id", true, "id");

    public static final Property<Reservation> entityName = new Property<>(__INSTANCE, 1, 2, String.class, "entityName");

    public static final Property<Reservation> hotelCode = new Property<>(__INSTANCE, 2, 3, String.class, "hotelCode");

    /**
     * String is the column type and OffsetDateTime the type the entity field holds;
     * OffsetDateTimeConverter translates between them on every read and write.
     */
    public static final Property<Reservation> check_in_date = new Property<>(__INSTANCE, 3, 4, String.class, "check_in_date", false, "check_in_date", OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    public static final Property<Reservation> check_out_date = new Property<>(__INSTANCE, 4, 5, String.class, "check_out_date", false, "check_out_date", OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    public static final Property<Reservation> onlineCheckinStart = new Property<>(__INSTANCE, 5, 6, String.class, "onlineCheckinStart", false, "onlineCheckinStart", OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    public static final Property<Reservation> onlineCheckinEnd = new Property<>(__INSTANCE, 6, 7, String.class, "onlineCheckinEnd", false, "onlineCheckinEnd", OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    public static final Property<Reservation> reservation_code = new Property<>(__INSTANCE, 7, 8, String.class, "reservation_code");

    public static final Property<Reservation> lastName = new Property<>(__INSTANCE, 8, 9, String.class, "lastName");

    public static final Property<Reservation> numberGuests = new Property<>(__INSTANCE, 9, 10, String.class, "numberGuests");

    public static final Property<Reservation> roomTypeName = new Property<>(__INSTANCE, 10, 11, String.class, "roomTypeName");

    public static final Property<Reservation> roomNumber = new Property<>(__INSTANCE, 11, 12, String.class, "roomNumber");

    public static final Property<Reservation> stage = new Property<>(__INSTANCE, 12, 13, String.class, "stage");

    public static final Property<Reservation> rateDetails = new Property<>(__INSTANCE, 13, 14, String.class, "rateDetails", false, "rateDetails", StringListConverter.class, java.util.List.class);

    /**
     * Its order must follow the ordinals given to each Property, from id at 0 to rateDetails at
     * 13.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Reservation>[] __ALL_PROPERTIES = new Property[] {
            id,
            entityName,
            hotelCode,
            check_in_date,
            check_out_date,
            onlineCheckinStart,
            onlineCheckinEnd,
            reservation_code,
            lastName,
            numberGuests,
            roomTypeName,
            roomNumber,
            stage,
            rateDetails
    };

    public static final Property<Reservation> __ID_PROPERTY = id;
    // @formatter:on

    @Override
    public Class<Reservation> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Reservation>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Reservation> getIdProperty() {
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
    public CursorFactory<Reservation> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Reservation> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * A reservation not yet put has a null id, read as 0 (new).
     */
    static final class ReservationIdGetter implements IdGetter<Reservation> {
        @Override
        public long getId(Reservation object) {
            Long id = object.getId();
            // A non-null id is unboxed and the int 0 widens to long, so a saved reservation with
            // id 42 yields 42 and a new one yields 0.
            return id != null ? id : 0;
        }
    }

}
