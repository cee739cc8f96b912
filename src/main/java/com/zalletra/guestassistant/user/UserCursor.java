/*
 * Writes User entities into an ObjectBox store by turning each one into a series of native collect
 * calls inside a transaction. Property ids are read once from User_ into static ints. put reads
 * each getter and gives a null value a slot id of 0 so that slot is skipped; dates, location and
 * checkout status go through the converter fields first. The calls must run in order: the first
 * carries PUT_FLAG_FIRST, the middle ones no flag, and the last carries PUT_FLAG_COMPLETE with the
 * entity's id and returns the id the store assigned, which is then set back on the entity.
 */
package com.zalletra.guestassistant.user;

import com.zalletra.guestassistant.CheckoutConverter;
import com.zalletra.guestassistant.CheckoutStatus;
import com.zalletra.guestassistant.Coord;
import com.zalletra.guestassistant.CoordConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "User".
 */
public final class UserCursor extends Cursor<User> {
    /**
     * Shared with User_, so getId here and User_.getIdGetter read ids the same way.
     */
    private static final User_.UserIdGetter ID_GETTER = User_.__ID_GETTER;
    /**
     * Converters are per-cursor instance fields and put calls them only for non-null values; the
     * two date fields use separate instances of the same converter type.
     */
    private final com.zalletra.guestassistant.requests.OffsetDateTimeConverter checkInDateConverter = new com.zalletra.guestassistant.requests.OffsetDateTimeConverter();
    private final com.zalletra.guestassistant.requests.OffsetDateTimeConverter checkOutDateConverter = new com.zalletra.guestassistant.requests.OffsetDateTimeConverter();
    private final CoordConverter checkinLocationConverter = new CoordConverter();
    private final CheckoutConverter checkoutStatusConverter = new CheckoutConverter();

    /**
     * These are schema ids, not ordinals: accessToken is declared in User_ with ordinal 1 and id
     * 13, so this field holds 13.
     */
    private static final int __ID_accessToken = User_.accessToken.id;
    private static final int __ID_serverId = User_.serverId.id;
    private static final int __ID_userId = User_.userId.id;
    private static final int __ID_code = User_.code.id;
    private static final int __ID_name = User_.name.id;
    private static final int __ID_email = User_.email.id;
    private static final int __ID_phone = User_.phone.id;
    private static final int __ID_isDemo = User_.isDemo.id;
    private static final int __ID_countryIsoCode = User_.countryIsoCode.id;
    private static final int __ID_appId = User_.appId.id;
    private static final int __ID_entityId = User_.entityId.id;
    private static final int __ID_checkInDate = User_.checkInDate.id;
    private static final int __ID_checkOutDate = User_.checkOutDate.id;
    private static final int __ID_checkinLocation = User_.checkinLocation.id;
    private static final int __ID_room = User_.room.id;
    private static final int __ID_language = User_.language.id;
    private static final int __ID_modifiedLocally = User_.modifiedLocally.id;
    private static final int __ID_reservationId = User_.reservationId.id;
    private static final int __ID_reservationName = User_.reservationName.id;
    private static final int __ID_reservationNumber = User_.reservationNumber.id;
    private static final int __ID_pmsReservationNumber = User_.pmsReservationNumber.id;
    private static final int __ID_roomValidated = User_.roomValidated.id;
    private static final int __ID_isPreCheckinValidated = User_.isPreCheckinValidated.id;
    private static final int __ID_accountId = User_.accountId.id;
    private static final int __ID_sessionId = User_.sessionId.id;
    private static final int __ID_numberOfGuests = User_.numberOfGuests.id;
    private static final int __ID_guestLastName = User_.guestLastName.id;
    private static final int __ID_title = User_.title.id;
    private static final int __ID_checkoutStatus = User_.checkoutStatus.id;
    private static final int __ID_loopkeyRoomPin = User_.loopkeyRoomPin.id;
    private static final int __ID_loopkeyLockSerial = User_.loopkeyLockSerial.id;
    private static final int __ID_loopkeyLockDigitalKey = User_.loopkeyLockDigitalKey.id;

    public UserCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, User_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(User entity) {
        // Delegates to User_'s getter, which returns the entity's id field.
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(User entity) {
        // A slot id of 0 makes the collect call skip that pair, so null strings are left out of
        // the record; for accessToken the pair is either (13, token) or (0, null).
        String accessToken = entity.getAccessToken();
        int __id13 = accessToken != null ? __ID_accessToken : 0;
        String code = entity.getCode();
        int __id3 = code != null ? __ID_code : 0;
        String name = entity.getName();
        int __id4 = name != null ? __ID_name : 0;
        String email = entity.getEmail();
        int __id5 = email != null ? __ID_email : 0;
        // Starts a new record with PUT_FLAG_FIRST; the key is 0 here because the entity's id is
        // passed only on the final call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id13, accessToken,
                __id3, code,
                __id4, name,
                __id5, email);
        String phone = entity.getPhone();
        int __id6 = phone != null ? __ID_phone : 0;
        String countryIsoCode = entity.getCountryIsoCode();
        int __id8 = countryIsoCode != null ? __ID_countryIsoCode : 0;
        org.threeten.bp.OffsetDateTime checkInDate = entity.getCheckInDate();
        int __id10 = checkInDate != null ? __ID_checkInDate : 0;
        org.threeten.bp.OffsetDateTime checkOutDate = entity.getCheckOutDate();
        int __id11 = checkOutDate != null ? __ID_checkOutDate : 0;
        // Dates are converted to their String database form only when present; a null date gives
        // slot 0 with a null value, so the converter never receives null.
        collect400000(cursor, 0, 0,
                __id6, phone,
                __id8, countryIsoCode,
                __id10, __id10 != 0 ? checkInDateConverter.convertToDatabaseValue(checkInDate) : null,
                __id11, __id11 != 0 ? checkOutDateConverter.convertToDatabaseValue(checkOutDate) : null);
        Coord checkinLocation = entity.getCheckinLocation();
        int __id12 = checkinLocation != null ? __ID_checkinLocation : 0;
        String room = entity.getRoom();
        int __id15 = room != null ? __ID_room : 0;
        String language = entity.getLanguage();
        int __id16 = language != null ? __ID_language : 0;
        String reservationName = entity.getReservationName();
        int __id22 = reservationName != null ? __ID_reservationName : 0;
        // Location goes through CoordConverter in the same guarded way; the other three values are
        // plain strings.
        collect400000(cursor, 0, 0,
                __id12, __id12 != 0 ? checkinLocationConverter.convertToDatabaseValue(checkinLocation) : null,
                __id15, room,
                __id16, language,
                __id22, reservationName);
        String reservationNumber = entity.getReservationNumber();
        int __id19 = reservationNumber != null ? __ID_reservationNumber : 0;
        String pmsReservationNumber = entity.getPmsReservationNumber();
        int __id20 = pmsReservationNumber != null ? __ID_pmsReservationNumber : 0;
        String accountId = entity.getAccountId();
        int __id24 = accountId != null ? __ID_accountId : 0;
        String guestLastName = entity.getGuestLastName();
        int __id31 = guestLastName != null ? __ID_guestLastName : 0;
        collect400000(cursor, 0, 0,
                __id19, reservationNumber,
                __id20, pmsReservationNumber,
                __id24, accountId,
                __id31, guestLastName);
        String title = entity.getTitle();
        int __id27 = title != null ? __ID_title : 0;
        CheckoutStatus checkoutStatus = entity.getCheckoutStatus();
        // Stored in its String database form, which is the type User_ declares for this property.
        int __id28 = checkoutStatus != null ? __ID_checkoutStatus : 0;
        String loopkeyRoomPin = entity.getLoopkeyRoomPin();
        int __id32 = loopkeyRoomPin != null ? __ID_loopkeyRoomPin : 0;
        String loopkeyLockSerial = entity.getLoopkeyLockSerial();
        int __id33 = loopkeyLockSerial != null ? __ID_loopkeyLockSerial : 0;
        collect400000(cursor, 0, 0,
                __id27, title,
                __id28, __id28 != 0 ? checkoutStatusConverter.convertToDatabaseValue(checkoutStatus) : null,
                __id32, loopkeyRoomPin,
                __id33, loopkeyLockSerial);
        String loopkeyLockDigitalKey = entity.getLoopkeyLockDigitalKey();
        int __id35 = loopkeyLockDigitalKey != null ? __ID_loopkeyLockDigitalKey : 0;
        // A null boxed number gets slot 0, and the 0 passed as its value is only a placeholder
        // because the slot is skipped, so a null reservationId stays absent rather than being
        // stored as 0.
        Integer reservationId = entity.getReservationId();
        int __id29 = reservationId != null ? __ID_reservationId : 0;
        Integer numberOfGuests = entity.getNumberOfGuests();
        int __id26 = numberOfGuests != null ? __ID_numberOfGuests : 0;
        // Pairs here come in fixed groups: four string or byte-array slots with only the first
        // used, three long slots (serverId, userId, appId), three int slots (reservationId,
        // numberOfGuests, isDemo), then two unused numeric slots. Primitive longs are always
        // written, and isDemo becomes 1 or 0.
        collect313311(cursor, 0, 0,
                __id35, loopkeyLockDigitalKey,
                0, null,
                0, null,
                0, null,
                __ID_serverId, entity.getServerId(),
                __ID_userId, entity.getUserId(),
                __ID_appId, entity.getAppId(),
                __id29, __id29 != 0 ? reservationId : 0,
                __id26, __id26 != 0 ? numberOfGuests : 0,
                __ID_isDemo, entity.isDemo() ? 1 : 0,
                0, 0,
                0, 0);
        // A nullable Long, handled like the Integers above.
        Long sessionId = entity.getSessionId();
        int __id25 = sessionId != null ? __ID_sessionId : 0;
        // The final call passes the entity's current id as key with PUT_FLAG_COMPLETE to finish
        // the record and returns the id the store used; the three booleans go into int slots as 1
        // or 0.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_entityId, entity.getEntityId(),
                __id25, __id25 != 0 ? sessionId : 0,
                __ID_modifiedLocally, entity.getModifiedLocally() ? 1 : 0,
                __ID_roomValidated, entity.getRoomValidated() ? 1 : 0,
                __ID_isPreCheckinValidated, entity.isPreCheckinValidated() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0);
        // Setting the id back means the next put of this object passes it as the key.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * User_ keeps one instance of this as __CURSOR_FACTORY, which the store uses to create a
     * UserCursor for a transaction.
     */
    static final class Factory implements CursorFactory<User> {
        @Override
        public Cursor<User> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserCursor(tx, cursor, boxStore);
        }
    }
}
