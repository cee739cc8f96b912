package com.zalletra.checkinpestana.Bd;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * The ObjectBox model of the stays database (StaysBox): the Reservation entity only.
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
            builder.entity(Reservation_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(1, 4332184918818946891L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        // Reservation
        // Properties stand in the order of Reservation's constructor, which builds the entity on
        // reads.
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Reservation");
        entityBuilder.id(1, 4332184918818946891L).lastPropertyId(14, 5649394327005173787L);
        // The id is a nullable Long on Reservation, so it is flagged as not primitive (1 | 2).
        entityBuilder.property("id", 6).id(1, 5768531826942394754L)
                .flags(3);
        entityBuilder.property("entityName", 9).id(2, 4738570925361320444L);
        entityBuilder.property("hotelCode", 9).id(3, 5965738915764732135L);
        entityBuilder.property("check_in_date", 9).id(4, 5656145223191428247L);
        entityBuilder.property("check_out_date", 9).id(5, 6230400623953124178L);
        entityBuilder.property("onlineCheckinStart", 9).id(6, 3035955475548969741L);
        entityBuilder.property("onlineCheckinEnd", 9).id(7, 3461249627498227382L);
        entityBuilder.property("reservation_code", 9).id(8, 5093841186235735036L);
        entityBuilder.property("lastName", 9).id(9, 5389014908877112841L);
        entityBuilder.property("numberGuests", 9).id(10, 4444479140765727242L);
        entityBuilder.property("roomTypeName", 9).id(11, 6247184866548679182L);
        entityBuilder.property("roomNumber", 9).id(12, 5889604687718891381L);
        entityBuilder.property("stage", 9).id(13, 4957217361448515134L);
        entityBuilder.property("rateDetails", 9).id(14, 5649394327005173787L);
        entityBuilder.entityDone();

        return modelBuilder.build();
    }
}
