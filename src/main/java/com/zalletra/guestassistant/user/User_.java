/*
 * Describes the User entity's schema for ObjectBox: entity class, name and entity id, one Property
 * per stored field, the full property list and the id property. Each Property is built from
 * __INSTANCE with an ordinal (its position in __ALL_PROPERTIES) and a schema id. Converted fields
 * also name their converter class and the type the entity field holds. UserCursor copies these ids
 * for writing, and the EntityInfo methods hand out the cursor factory and id getter.
 */
package com.zalletra.guestassistant.user;

import com.zalletra.guestassistant.CheckoutConverter;
import com.zalletra.guestassistant.CheckoutStatus;
import com.zalletra.guestassistant.Coord;
import com.zalletra.guestassistant.CoordConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "User". Can be used for QueryBuilder and for referencing DB names.
 */
public final class User_ implements EntityInfo<User> {

    // @formatter:off
    public static final Class<User> __ENTITY_CLASS = User.class;

    public static final String __DB_NAME = "User";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "User";

    /**
     * The single factory the store asks for new UserCursor objects.
     */
    public static final CursorFactory<User> __CURSOR_FACTORY = new UserCursor.Factory();

    static final UserIdGetter __ID_GETTER = new UserIdGetter();

    /**
     * Must stay above every Property, because each is built with __INSTANCE and Java runs static
     * initialisers top to bottom; declared after them, the properties would receive null.
     */
    public static final User_ __INSTANCE = new User_();

    /**
     * Arguments are entity info, ordinal, schema id, Java type and name; the trailing true and db
     * name mark this as the id property.
     */
    public static final Property<User> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ordinal 1 is the array position, while 13 is the id UserCursor writes this value under.
     */
    public static final Property<User> accessToken = new Property<>(__INSTANCE, 1, 13, String.class, "accessToken");

    public static final Property<User> serverId = new Property<>(__INSTANCE, 2, 2, long.class, "serverId");

    public static final Property<User> userId = new Property<>(__INSTANCE, 3, 17, long.class, "userId");

    public static final Property<User> code = new Property<>(__INSTANCE, 4, 3, String.class, "code");

    public static final Property<User> name = new Property<>(__INSTANCE, 5, 4, String.class, "name");

    public static final Property<User> email = new Property<>(__INSTANCE, 6, 5, String.class, "email");

    public static final Property<User> phone = new Property<>(__INSTANCE, 7, 6, String.class, "phone");

    public static final Property<User> isDemo = new Property<>(__INSTANCE, 8, 7, boolean.class, "isDemo");

    public static final Property<User> countryIsoCode = new Property<>(__INSTANCE, 9, 8, String.class, "countryIsoCode");

    public static final Property<User> appId = new Property<>(__INSTANCE, 10, 14, long.class, "appId");

    public static final Property<User> entityId = new Property<>(__INSTANCE, 11, 9, long.class, "entityId");

    /**
     * Held as String in the database; the last two arguments give the converter class and the
     * OffsetDateTime type of the entity field.
     */
    public static final Property<User> checkInDate = new Property<>(__INSTANCE, 12, 10, String.class, "checkInDate", false, "checkInDate", com.zalletra.guestassistant.requests.OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    public static final Property<User> checkOutDate = new Property<>(__INSTANCE, 13, 11, String.class, "checkOutDate", false, "checkOutDate", com.zalletra.guestassistant.requests.OffsetDateTimeConverter.class, org.threeten.bp.OffsetDateTime.class);

    /**
     * Same pattern as the dates, with CoordConverter turning a Coord into a String.
     */
    public static final Property<User> checkinLocation = new Property<>(__INSTANCE, 14, 12, String.class, "checkinLocation", false, "checkinLocation", CoordConverter.class, Coord.class);

    public static final Property<User> room = new Property<>(__INSTANCE, 15, 15, String.class, "room");

    public static final Property<User> language = new Property<>(__INSTANCE, 16, 16, String.class, "language");

    public static final Property<User> modifiedLocally = new Property<>(__INSTANCE, 17, 18, boolean.class, "modifiedLocally");

    /**
     * Boxed Integer lets the value be null, and UserCursor skips the slot when it is.
     */
    public static final Property<User> reservationId = new Property<>(__INSTANCE, 18, 29, Integer.class, "reservationId");

    public static final Property<User> reservationName = new Property<>(__INSTANCE, 19, 22, String.class, "reservationName");

    public static final Property<User> reservationNumber = new Property<>(__INSTANCE, 20, 19, String.class, "reservationNumber");

    public static final Property<User> pmsReservationNumber = new Property<>(__INSTANCE, 21, 20, String.class, "pmsReservationNumber");

    public static final Property<User> roomValidated = new Property<>(__INSTANCE, 22, 21, boolean.class, "roomValidated");

    public static final Property<User> isPreCheckinValidated = new Property<>(__INSTANCE, 23, 23, boolean.class, "isPreCheckinValidated");

    public static final Property<User> accountId = new Property<>(__INSTANCE, 24, 24, String.class, "accountId");

    public static final Property<User> sessionId = new Property<>(__INSTANCE, 25, 25, Long.class, "sessionId");

    public static final Property<User> numberOfGuests = new Property<>(__INSTANCE, 26, 26, Integer.class, "numberOfGuests");

    public static final Property<User> guestLastName = new Property<>(__INSTANCE, 27, 31, String.class, "guestLastName");

    public static final Property<User> title = new Property<>(__INSTANCE, 28, 27, String.class, "title");

    /**
     * Converted through CheckoutConverter to a String, the form UserCursor writes.
     */
    public static final Property<User> checkoutStatus = new Property<>(__INSTANCE, 29, 28, String.class, "checkoutStatus", false, "checkoutStatus", CheckoutConverter.class, CheckoutStatus.class);

    public static final Property<User> loopkeyRoomPin = new Property<>(__INSTANCE, 30, 32, String.class, "loopkeyRoomPin");

    public static final Property<User> loopkeyLockSerial = new Property<>(__INSTANCE, 31, 33, String.class, "loopkeyLockSerial");

    public static final Property<User> loopkeyLockDigitalKey = new Property<>(__INSTANCE, 32, 35, String.class, "loopkeyLockDigitalKey");

    /**
     * Ordered so each property's index equals its ordinal, from id at 0 to loopkeyLockDigitalKey
     * at 32; the array is created raw, hence the suppressed unchecked warning.
     */
    @SuppressWarnings("unchecked")
    public static final Property<User>[] __ALL_PROPERTIES = new Property[] {
            id,
            accessToken,
            serverId,
            userId,
            code,
            name,
            email,
            phone,
            isDemo,
            countryIsoCode,
            appId,
            entityId,
            checkInDate,
            checkOutDate,
            checkinLocation,
            room,
            language,
            modifiedLocally,
            reservationId,
            reservationName,
            reservationNumber,
            pmsReservationNumber,
            roomValidated,
            isPreCheckinValidated,
            accountId,
            sessionId,
            numberOfGuests,
            guestLastName,
            title,
            checkoutStatus,
            loopkeyRoomPin,
            loopkeyLockSerial,
            loopkeyLockDigitalKey
    };

    /**
     * The same object as id, returned by getIdProperty.
     */
    public static final Property<User> __ID_PROPERTY = id;
    // @formatter:on

    @Override
    public Class<User> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<User>[] getAllProperties() {
        // Returns the shared array itself rather than a copy, so a caller that changes it changes
        // it for every user.
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<User> getIdProperty() {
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
    public CursorFactory<User> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<User> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * UserCursor.getId delegates here through __ID_GETTER.
     */
    static final class UserIdGetter implements IdGetter<User> {
        @Override
        public long getId(User object) {
            return object.getId();
        }
    }

}
