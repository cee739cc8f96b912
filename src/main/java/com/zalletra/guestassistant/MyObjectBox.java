/*
 * Describes an on-device ObjectBox schema of six entities and returns a store builder with all six
 * registered. builder() first turns getModel() into the serialized model that the BoxStoreBuilder
 * is created from, then registers each entity's info instance. getModel() declares each entity
 * with an id pair and its last property id, then each property with a name, a numeric type code,
 * an id pair and optional flags or index id, and closes it with entityDone(). The model-wide last
 * entity and index values repeat the highest pairs used below, so these calls must stay consistent
 * when the schema changes.
 */
package com.zalletra.guestassistant;

import com.zalletra.guestassistant.chat.ChatMessage_;
import com.zalletra.guestassistant.notifications.PushToken_;
import com.zalletra.guestassistant.notifications.VisibleNotification_;
import com.zalletra.guestassistant.requests.Note_;
import com.zalletra.guestassistant.requests.Request_;
import com.zalletra.guestassistant.user.User_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Holds only static methods; callers take the builder, configure it further if needed, and build
 * the store themselves.
 */
public class MyObjectBox {

    /**
     * The six entity registrations name the same six entities that getModel declares, in the same
     * order.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
            builder.entity(ChatMessage_.__INSTANCE);
            builder.entity(User_.__INSTANCE);
            builder.entity(Note_.__INSTANCE);
            builder.entity(Request_.__INSTANCE);
            builder.entity(VisibleNotification_.__INSTANCE);
            builder.entity(PushToken_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Repeats PushToken's id pair from its entity call below. The entity ids in use are 1, 2,
        // 3, 5, 6 and 7, so 7 is the highest.
        modelBuilder.lastEntityId(7, 1961401775557150345L);
        // Matches the index id on ChatMessage.serverId. Index ids 1 to 3 sit on Note.requestId,
        // Note.serverId and Request.serverId, so each index id is unique across the whole model.
        modelBuilder.lastIndexId(4, 2394977166298390918L);
        // Zero with 0L, as no relation calls appear in this model.
        modelBuilder.lastRelationId(0, 0L);

        // ChatMessage
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ChatMessage");
        // lastPropertyId repeats the id pair of isLocalOnly, the highest property id in
        // ChatMessage.
        entityBuilder.id(5, 3000413348760867105L).lastPropertyId(8, 5947631387926249696L);
        entityBuilder.property("id", 6).id(1, 7376475326492730677L)
                .flags(1);
        // Chained flags and indexId calls apply to the property declared just before them;
        // serverId is the only ChatMessage property with an index.
        entityBuilder.property("serverId", 6).id(2, 2455039526167882990L)
                .flags(10)
                .indexId(4, 2394977166298390918L);
        entityBuilder.property("message", 9).id(3, 6536688290756024853L);
        entityBuilder.property("isFromUser", 1).id(4, 8485984676208901023L)
                .flags(4);
        entityBuilder.property("createdOn", 9).id(5, 3450247102530956779L);
        entityBuilder.property("isRead", 1).id(6, 1073898627097713432L)
                .flags(4);
        entityBuilder.property("didNotifyAsRead", 1).id(7, 4507575276454921364L)
                .flags(4);
        entityBuilder.property("isLocalOnly", 1).id(8, 5947631387926249696L)
                .flags(4);
        entityBuilder.entityDone();

        // User
        ModelBuilder.EntityBuilder entityBuilder1 = modelBuilder.entity("User");
        // lastPropertyId 35 matches loopkeyLockDigitalKey. Listing order and ids are independent:
        // accessToken is listed second but has id 13.
        entityBuilder1.id(2, 2326611029684170151L).lastPropertyId(35, 6627834697415982353L);
        // The id property here uses flags 129, as PushToken's does, while the other four entities
        // use 1.
        entityBuilder1.property("id", 6).id(1, 5567464455146916468L)
                .flags(129);
        entityBuilder1.property("accessToken", 9).id(13, 2921557157894927582L);
        entityBuilder1.property("serverId", 6).id(2, 7017268648484641138L)
                .flags(4);
        entityBuilder1.property("userId", 6).id(17, 5800216975957229181L)
                .flags(4);
        entityBuilder1.property("code", 9).id(3, 2355689182120632596L);
        entityBuilder1.property("name", 9).id(4, 3871427712085573467L);
        entityBuilder1.property("email", 9).id(5, 6010380913818263092L);
        entityBuilder1.property("phone", 9).id(6, 8383451836709667826L);
        entityBuilder1.property("isDemo", 1).id(7, 2760580618114001094L)
                .flags(4);
        entityBuilder1.property("countryIsoCode", 9).id(8, 2413232608625621250L);
        entityBuilder1.property("appId", 6).id(14, 3017558594093995220L)
                .flags(4);
        entityBuilder1.property("entityId", 6).id(9, 4695368447092048497L)
                .flags(4);
        entityBuilder1.property("checkInDate", 9).id(10, 7750211489539346421L);
        entityBuilder1.property("checkOutDate", 9).id(11, 7963802383489377524L);
        entityBuilder1.property("checkinLocation", 9).id(12, 5530202617855362346L);
        entityBuilder1.property("room", 9).id(15, 8568207102310608076L);
        entityBuilder1.property("language", 9).id(16, 580371110419891347L);
        entityBuilder1.property("modifiedLocally", 1).id(18, 5534760405832855668L)
                .flags(4);
        entityBuilder1.property("reservationId", 5).id(29, 3340450729715828998L)
                .flags(2);
        entityBuilder1.property("reservationName", 9).id(22, 9009424807750301483L);
        entityBuilder1.property("reservationNumber", 9).id(19, 4405343093160704195L);
        entityBuilder1.property("pmsReservationNumber", 9).id(20, 4783326710687250727L);
        entityBuilder1.property("roomValidated", 1).id(21, 2365496312767497622L)
                .flags(4);
        entityBuilder1.property("isPreCheckinValidated", 1).id(23, 3788017481904838306L)
                .flags(4);
        entityBuilder1.property("accountId", 9).id(24, 6931551362425014222L);
        entityBuilder1.property("sessionId", 6).id(25, 6617766259499872331L)
                .flags(2);
        entityBuilder1.property("numberOfGuests", 5).id(26, 3943500965180144695L)
                .flags(2);
        entityBuilder1.property("guestLastName", 9).id(31, 5973001896760579677L);
        entityBuilder1.property("title", 9).id(27, 978144127065909393L);
        entityBuilder1.property("checkoutStatus", 9).id(28, 3749427589007886499L);
        // The three loopkey properties use ids 32, 33 and 35; no shown property of User has id 34.
        entityBuilder1.property("loopkeyRoomPin", 9).id(32, 296228216343906680L);
        entityBuilder1.property("loopkeyLockSerial", 9).id(33, 1395533177246316812L);
        entityBuilder1.property("loopkeyLockDigitalKey", 9).id(35, 6627834697415982353L);
        entityBuilder1.entityDone();

        // Note
        ModelBuilder.EntityBuilder entityBuilder2 = modelBuilder.entity("Note");
        entityBuilder2.id(3, 4126355922868287922L).lastPropertyId(8, 2193456548780425692L);
        entityBuilder2.property("id", 6).id(1, 6057527820407889087L)
                .flags(1);
        // The three-argument form also names Request as the target entity, whose block follows
        // below. This property carries index id 1.
        entityBuilder2.property("requestId", "Request", 11).id(7, 2184566852665647154L)
                .flags(524)
                .indexId(1, 6516496910047672598L);
        entityBuilder2.property("serverId", 6).id(2, 3293811192687432201L)
                .flags(10)
                .indexId(2, 1123257509695407411L);
        entityBuilder2.property("text", 9).id(3, 9040063803733137261L);
        entityBuilder2.property("wasSentByUser", 1).id(4, 346411888055056606L)
                .flags(2);
        entityBuilder2.property("wasRead", 1).id(5, 3051434521463316688L)
                .flags(4);
        entityBuilder2.property("readOn", 9).id(6, 3137753758105106447L);
        // Uses type code 10, unlike the createdOn properties of ChatMessage and Request, which use
        // 9. Its id 8 matches the lastPropertyId above.
        entityBuilder2.property("createdOn", 10).id(8, 2193456548780425692L);
        entityBuilder2.entityDone();

        // Request
        ModelBuilder.EntityBuilder entityBuilder3 = modelBuilder.entity("Request");
        // lastPropertyId 26 matches newData, which is listed near the top even though it has the
        // highest id.
        entityBuilder3.id(1, 67722407813541471L).lastPropertyId(26, 8596259041085062253L);
        entityBuilder3.property("id", 6).id(1, 8579729406688179186L)
                .flags(1);
        entityBuilder3.property("serverId", 6).id(2, 4998633122795456167L)
                .flags(10)
                .indexId(3, 5392832337684951447L);
        entityBuilder3.property("oldData", 9).id(7, 7533802099893099993L);
        entityBuilder3.property("newData", 9).id(26, 8596259041085062253L);
        entityBuilder3.property("updatedOn", 9).id(8, 6254705886009878262L);
        entityBuilder3.property("state", 9).id(9, 989292816382295968L);
        entityBuilder3.property("createdOn", 9).id(10, 2466153777116981649L);
        // Uses type code 10, like Note.createdOn, while the other date-like fields of Request use
        // 9.
        entityBuilder3.property("lastCheckForNotes", 10).id(17, 2697513821695661551L);
        entityBuilder3.property("unreadNotes", 5).id(18, 7045018956238351132L)
                .flags(2);
        entityBuilder3.property("typeId", 6).id(11, 2004961958199858435L)
                .flags(2);
        entityBuilder3.property("typeName", 9).id(12, 1959057263210466018L);
        entityBuilder3.property("typeIcon", 9).id(13, 2477283700350463708L);
        entityBuilder3.property("typeImage", 9).id(14, 5155431167409855256L);
        entityBuilder3.property("typeBackgroundImage", 9).id(15, 2976557886523267992L);
        entityBuilder3.property("lastNoteCreatedOn", 9).id(19, 1892839670712755255L);
        entityBuilder3.property("mostRecentCachedNote", 9).id(20, 4827135618390933358L);
        entityBuilder3.property("needsNotesUpdate", 1).id(21, 2347748134783237216L)
                .flags(4);
        entityBuilder3.property("userFields", 9).id(22, 3886660208694981636L);
        entityBuilder3.property("content", 9).id(23, 808030012184203701L);
        entityBuilder3.property("uniworld", 9).id(25, 690996874227028949L);
        entityBuilder3.entityDone();

        // VisibleNotification
        ModelBuilder.EntityBuilder entityBuilder4 = modelBuilder.entity("VisibleNotification");
        // lastPropertyId 7 matches entityId, listed last. title has id 6 but is listed before
        // action with id 3.
        entityBuilder4.id(6, 1514451033748165836L).lastPropertyId(7, 4607589449462404932L);
        entityBuilder4.property("id", 6).id(1, 824864415450507328L)
                .flags(1);
        entityBuilder4.property("message", 9).id(2, 7062352104831400388L);
        entityBuilder4.property("title", 9).id(6, 8636013286352148317L);
        entityBuilder4.property("action", 9).id(3, 4373488710803991981L);
        entityBuilder4.property("time", 9).id(4, 6557475296619040889L);
        entityBuilder4.property("isRead", 1).id(5, 8348396330414256675L)
                .flags(4);
        entityBuilder4.property("entityId", 6).id(7, 4607589449462404932L)
                .flags(2);
        entityBuilder4.entityDone();

        // PushToken
        ModelBuilder.EntityBuilder entityBuilder5 = modelBuilder.entity("PushToken");
        // This id pair is the one repeated in lastEntityId at the top of getModel.
        entityBuilder5.id(7, 1961401775557150345L).lastPropertyId(6, 1332565634240560840L);
        entityBuilder5.property("id", 6).id(1, 3188103809401352936L)
                .flags(129);
        entityBuilder5.property("token", 9).id(2, 8748449460729382470L);
        entityBuilder5.property("appId", 6).id(3, 7581814401184999596L)
                .flags(4);
        entityBuilder5.property("entityId", 6).id(4, 4633063791479103609L)
                .flags(4);
        entityBuilder5.property("userId", 6).id(5, 5302112661418796958L)
                .flags(4);
        // This serverId uses type code 9 and has no index, unlike the serverId properties of the
        // other entities, which use 6.
        entityBuilder5.property("serverId", 9).id(6, 1332565634240560840L);
        entityBuilder5.entityDone();

        // The byte array returned here is what builder() passes to the BoxStoreBuilder
        // constructor.
        return modelBuilder.build();
    }
}
