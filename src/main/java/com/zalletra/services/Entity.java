/*
 * Stores an entity record as an ORMLite row and fills it from Gson-parsed JSON. After Gson has
 * filled the fields, onFromJson copies values from the nested application object into the stored
 * columns and gives the contact, facility, service and request children a reference to this
 * entity. The save methods then write those JSON lists, and each save replaces the whole child
 * table. List-shaped data with no column of its own (content levels, members, locations) is kept
 * as JSON text, and getters decode it on first use and cache the result in the matching list
 * field. Text shown to the user comes from code fields passed through Localization.
 */
package com.zalletra.services;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalletra.app.IEntity;
import com.zalletra.app.MultimediaDownloader;
import com.zalletra.entity.EntityMember;
import com.zalletra.screens.model.ScreenType;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import pt.beware.RouteCore.RCLocation;
import pt.beware.common.Localization;
import pt.beware.common.TranslationsJSON;

@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = Entity.TABLE_NAME)
@ParametersAreNonnullByDefault
public class Entity extends BaseDaoEnabled<Entity, Integer> implements Comparable<Entity>, IEntity {
    protected static final String TABLE_NAME = "entity";
    private static final String TAG = Entity.class.getSimpleName();

    /**
     * Primary key. isValid treats 0 as no entity, and compareTo orders by this value alone.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    int appId;
    @DatabaseField
    String nameCode;
    @DatabaseField
    @Deprecated
    String shortNameCode;
    @DatabaseField
    String descriptionCode;
    @DatabaseField
    String multimediaBackground;
    @DatabaseField
    String logoBC;
    @DatabaseField
    String logoSC;
    @DatabaseField
    String locationNameCode;
    @DatabaseField
    String settingsLabelCode;
    @DatabaseField
    public String memberChangeLabel;
    @DatabaseField
    public String memberSelectLabel;
    @DatabaseField
    public String memberChangeConfirmationLabel;
    @DatabaseField
    String measurementSystem;
    @DatabaseField
    private int entityTypeId;
    @DatabaseField
    private boolean hasInAppConcierge;
    @DatabaseField
    private boolean hasInAppRequests;
    @DatabaseField
    public boolean hasBrand;
    @DatabaseField
    private boolean wazeActive;
    @DatabaseField
    private boolean uberActive;

    @DatabaseField
    private boolean cabifyActive;

    @DatabaseField
    private boolean cityMapperActive;

    /**
     * Saved as one serialized blob. getMultimediaUrls turns a null value into an empty list.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> multimedias;

    /**
     * Holds the parsed "contacts" array for saveContacts. Rows read back from the database arrive
     * through contacts, which Gson fills only from a "_contacts" key.
     */
    @SerializedName("contacts")
    ArrayList<Contact> contactsJSON;

    /**
     * Ordered by the id column. saveContacts sets those ids to list positions, so this collection
     * keeps the order of the JSON payload.
     */
    @SerializedName("_contacts")
    @ForeignCollectionField(orderColumnName = "id")
    ForeignCollection<Contact> contacts;

    @SerializedName("facilities")
    ArrayList<Facility> facilitiesJSON;

    @SerializedName("_facilities")
    @ForeignCollectionField
    public ForeignCollection<Facility> facilities;

    @SerializedName("services")
    ArrayList<Service> servicesJSON;

    @SerializedName("_services")
    @ForeignCollectionField
    public ForeignCollection<Service> services;

    @DatabaseField
    boolean showCities;
    @DatabaseField
    boolean showContinents;
    @DatabaseField
    boolean showCountries;
    @DatabaseField()
    public boolean isShortcutBarVisible = false;

    @SerializedName("_requestTypesEntities")
    @ForeignCollectionField
    public ForeignCollection<EntityRequest> entityRequests;
    /**
     * JSON text of contentLevels_list. onFromJson writes it, and getContentLevels parses it back
     * after a database load.
     */
    @DatabaseField
    @SerializedName("_contentLevels")
    private String contentLevels;

    @SerializedName("contentLevels")
    private ArrayList<Integer> contentLevels_list;

    @DatabaseField
    boolean showMeteo = true;

    /**
     * Parsed from "groupmembers". It is persisted only through entityMembersStr, whose useGetSet
     * accessors convert in both directions.
     */
    @SerializedName("groupmembers")
    private ArrayList<EntityMember> entityMembers;

    @DatabaseField(useGetSet = true)
    private String entityMembersStr;

    /**
     * With useGetSet, ORMLite reads this column through getLocationsJson and writes it through
     * setLocationsJson, which drops the cached tree.
     */
    @DatabaseField(useGetSet = true)
    String locationsJson;

    /**
     * Not a column. After a database load it is rebuilt from locationsJson by getLocations.
     */
    List<Location> locations;


    /**
     * Mirrors the nested "application" JSON object. Gson fills it by field name, and onFromJson
     * copies the values it needs into this entity's columns.
     */
    @SuppressWarnings("UnusedDeclaration")
    private static class EntityApplication {
        public boolean activateCabify;
        public boolean activateCityMapper;
        public boolean hasBrand;
        public String memberChangeLabel;
        public String memberSelectLabel;
        public String memberChangeConfirmationLabel;
        int id;
        boolean hasInAppConcierge;
        boolean hasInAppRequests;
        String multimediaBackground;
        boolean hasShortcutBarVisible;

        @SerializedName("requestTypes")
        ArrayList<EntityRequest> entityRequests;

        boolean hasMeteo;

        boolean isNearbyInHome;
        String settingsLabel;
        String measurementSystem;

        boolean showContinents;
        boolean showCountries;
        boolean showCities;

        public boolean activateWaze;
        public boolean activateUber;
    }

    /**
     * Filled only by Gson and never stored. On an entity loaded from the database it is null, so
     * onFromJson copies nothing and saveEntityRequests has no list to store.
     */
    EntityApplication application;

    /**
     * Used to process the entity JSON and copying the values of the "application" object.
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored"})
    public void onFromJson() {
        // Runs before the application check, so locations are turned into column text even when
        // the payload has no application object.
        if (locations != null) locationsJson = new Gson().toJson(locations);

        if (application != null) {
            appId = application.id;

            hasInAppConcierge = application.hasInAppConcierge;
            hasInAppRequests = application.hasInAppRequests;
            multimediaBackground = application.multimediaBackground;
            // Sits inside the application branch. A payload without application leaves
            // contentLevels as Gson set it from "_contentLevels".
            if (contentLevels_list != null) contentLevels = new Gson().toJson(contentLevels_list);

            // Children get their reference to this entity here, before the save methods store
            // them.
            if (contactsJSON != null) for (Contact c : contactsJSON) c.setEntity(this);
            if (facilitiesJSON != null) for (Facility f : facilitiesJSON) f.setEntity(this);
            if (servicesJSON != null) for (Service s : servicesJSON) s.setEntity(this);
            if (application.entityRequests != null) for (EntityRequest s : application.entityRequests) s.setEntity(this);
            // This replaces the true default. An application object without hasMeteo leaves that
            // primitive false, so showMeteo becomes false.
            showMeteo = application.hasMeteo;


            settingsLabelCode = application.settingsLabel;

            measurementSystem = application.measurementSystem;

            showContinents = application.showContinents;
            showCountries = application.showCountries;
            showCities = application.showCities;
            isShortcutBarVisible = application.hasShortcutBarVisible;

            wazeActive = application.activateWaze;
            uberActive = application.activateUber;
            cabifyActive = application.activateCabify;
            cityMapperActive = application.activateCityMapper;

            hasBrand = application.hasBrand;

            memberChangeLabel = application.memberChangeLabel;
            memberSelectLabel = application.memberSelectLabel;
            memberChangeConfirmationLabel = application.memberChangeConfirmationLabel;
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Entity)) return false;
        Entity e = (Entity) o;
        // Compares the id and the four text fields that hashCode also uses, so equal entities hash
        // alike.
        if (id != e.id) return false;
        if (!CodeUtils.equals(nameCode, e.nameCode)) return false;
        if (!CodeUtils.equals(multimediaBackground, e.multimediaBackground)) return false;
        if (!CodeUtils.equals(logoBC, e.logoBC)) return false;
        if (!CodeUtils.equals(logoSC, e.logoSC)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return CodeUtils.hash(id, nameCode, multimediaBackground, logoBC, logoSC);
    }

    @Override
    public int compareTo(Entity another) {
        // Only the id is compared. Two entities with the same id but different names compare as 0
        // while equals returns false.
        return ScalarExtensions.compare(id, another.id);
    }

    @Override
    public String getName() {
        return Localization.t(nameCode);
    }

    @Override
    public String getNameEn() {
        return Localization.tfEN(nameCode);
    }

    /**
     * Looks the name up in the given translations rather than in the global Localization.
     */
    public String getTranslatedName(TranslationsJSON translationsJSON) {
        return translationsJSON.getSomeTranslation(nameCode);
    }

    public String getDescription() {
        return Localization.t(descriptionCode);
    }

    public int getAppId() {
        return appId;
    }

    public List<String> getMultimediaUrls() {
        return CFListUtils.emptyIfNull(multimedias);
    }

    public boolean hasInAppConcierge() {
        return hasInAppConcierge;
    }

    public String getLogoBC() {
        return logoBC;
    }

    @Override
    public String toString() {
        return String.format("Entity[Id:%s, Name:%s, AppId:%s]", id, getName(), appId);
    }

    /**
     * Renumbers contacts by position and stores them. A null contactsJSON ends in the catch below,
     * which only logs it.
     */
    public void saveContacts() {
        try {
            // For example, three contacts get ids 0, 1 and 2 in payload order, which is the order
            // the contacts collection reads back.
            for (int _id = 0; _id < contactsJSON.size(); _id++) {
                contactsJSON.get(_id).setId(_id);
            }
            for (Contact jsonDeserializable : contactsJSON) {
                // afterDeserialization runs here and again inside store for items that are
                // JSONDeserializable, so contacts get it twice.
                jsonDeserializable.afterDeserialization();
            }
            Log.d("ENTITY", "Save contacts: " + contactsJSON);
            store(AppDatabaseHelper.getContactDao(), contactsJSON);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
    }

    /**
     * Same renumbering as saveContacts, without the separate afterDeserialization pass.
     */
    public void saveFacilities() {
        try {
            for (int _id = 0; _id < facilitiesJSON.size(); _id++) {
                facilitiesJSON.get(_id).setId(_id);
            }
            store(AppDatabaseHelper.getFacilityDao(), facilitiesJSON);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
    }

    public void saveServices() {
        try {
            for (int _id = 0; _id < servicesJSON.size(); _id++) {
                servicesJSON.get(_id).setId(_id);
            }
            store(AppDatabaseHelper.getServicesDao(), servicesJSON);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
    }

    public void saveEntityRequests() {
        try {
            // Requests keep the ids they were parsed with; they are not renumbered.
            store(AppDatabaseHelper.getEntityRequestsDao(), application.entityRequests);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
    }

    /**
     * Reads the database-backed collections, not the JSON lists. The foreign collections must
     * already be loaded, which means the entity was read back after the save methods ran.
     */
    void downloadMultimedias() {
        MultimediaDownloader mdl = new MultimediaDownloader();

        // All URLs are queued first and then fetched with a single download call.
        for (String multimedia : getMultimediaUrls()) mdl.addURL(multimedia);
        for (Contact contact : contacts) mdl.addURL(contact.getMultimedia());
        for (Facility facility : facilities) mdl.addURL(facility.getIconURL());
        for (Service service : services) mdl.addURL(service.getMultimedia());

        mdl.download();
    }


    /**
     * Deletes every row of the table and then inserts the items. The delete has no where clause,
     * so afterwards the table holds only these items.
     */
    protected static <T> void store(RuntimeExceptionDao<T, Integer> dao, ArrayList<T> items) {
        try {
            dao.deleteBuilder().delete();
            // Clears ORMLite's object cache so that instances of the deleted rows are not returned
            // after the delete.
            dao.clearObjectCache();
            for (T item : items) {
                if (item instanceof JSONDeserializable) ((JSONDeserializable) item).afterDeserialization();
                Log.v(TAG, "Storing " + item);
                dao.create(item);
            }
        } catch (SQLException e) {
            Log.w(TAG, e);
        }
    }

    public ForeignCollection<Facility> getFacilities() {
        return facilities;
    }

    /**
     * If the foreign collection is not loaded, it first reloads this row from the database. If
     * that fails, it returns an empty list instead of null.
     */
    public Collection<Contact> getContacts() {
        if (contacts == null) {
            try {
                refresh();
            } catch (SQLException e) {
                Log.w(TAG, e);
                return Collections.emptyList();
            }
        }
        return contacts;
    }

    @Override
    public boolean hasRequests() {
        return hasInAppRequests;
    }

    @Override
    public boolean hasEntityRequests() {
        return CFListUtils.isNotEmpty(getEntityRequests());
    }

    /**
     * Returns a new list, so removing items from it leaves the stored collection unchanged.
     */
    public ArrayList<EntityRequest> getEntityRequests() {
        if (entityRequests == null) {
            try {
                refresh();
            } catch (SQLException e) {
                Log.w(TAG, e);
            }
        }

        ArrayList<EntityRequest> requests = entityRequests == null ? new ArrayList<EntityRequest>() : new ArrayList<>(entityRequests);

        // requests without URL whose type is missing or not implemented are ignored
        List<EntityRequest> ignored = CFListUtils.selectAndRemove(requests, input -> (input.getRequestURL() == null && (input.getRequestType() == null || !input.getRequestType().isImplemented())));
        Log.i(TAG, "Ignored requests: " + ignored);

        return requests;
    }

    @Override
    public boolean hasChat() {
        return hasInAppConcierge;
    }

    public String getPhone() {
        // Uses the first Phone contact in collection order and returns its stripped text, or null
        // if there is no such contact.
        Contact contact = getContact(Contact.Type.Phone);
        if (contact != null) return StringUtils.stripToNull(contact.getContact());
        return null;
    }

    public Contact getContact(Contact.Type type) {
        for (Contact contact : getContacts()) {
            if (contact.getType() == type) return contact;
        }
        return null;
    }

    /**
     * Parses the stored text once and caches the list. For example, "[1,3]" gives [1, 3], while
     * null or the literal ["""] gives an empty list.
     */
    public ArrayList<Integer> getContentLevels() {
        if (contentLevels_list == null) {
            if (contentLevels == null || "[\"\"]".equals(contentLevels)) {
                contentLevels_list = new ArrayList<>();
            } else {
                try {
                    contentLevels_list = new Gson().fromJson(contentLevels, new TypeToken<ArrayList<Integer>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, e.getMessage() + "", e);
                    // The cached list stays null, so this call returns null. The next call sees no
                    // text and returns an empty list.
                    contentLevels = null;
                }
            }
        }
        return contentLevels_list;
    }

    public boolean canShowMeteo() {
        return showMeteo;
    }

    public List<EntityMember> getEntityMembers() {
        if (entityMembers == null) {
            // An entity with no stored members throws instead of returning an empty list; isGroup
            // answers false for it.
            if (getEntityMembersStr() == null) throw new RuntimeException("Not a group.");
            // The parsed list is cached, so later calls skip both the parse and the throws.
            entityMembers = new Gson().fromJson(getEntityMembersStr(), new TypeToken<ArrayList<EntityMember>>() {}.getType());
            // Gson can decode the stored text to null, and that case is treated the same as having
            // no members.
            if (entityMembers == null) throw new RuntimeException("Not a group.");
        }
        return entityMembers;
    }

    public String getLocationsJson() {
        // If only the parsed tree is present, it is serialized so that ORMLite always gets text to
        // store.
        if (locationsJson == null && locations != null) locationsJson = new Gson().toJson(locations);
        return locationsJson;
    }

    public void setLocationsJson(String locationsJson) {
        this.locationsJson = locationsJson;
        // Dropping the tree makes the next getLocations call parse the new text.
        this.locations = null;
    }

    /**
     * Parses the text once and tags each depth. Top-level locations get level 0, their children 1
     * and grandchildren 2; deeper nodes keep whatever level they were parsed with.
     */
    List<Location> getLocations() {
        if (locations == null && locationsJson != null) {
            locations = new Gson().fromJson(locationsJson, new TypeToken<ArrayList<Location>>() {}.getType());
            for (Location location : locations) {
                location.level = 0;

                if (location.locations != null) {
                    for (Location child : location.locations) {
                        child.level = 1;

                        if (child.locations != null) {
                            for (Location grandchild : child.locations) {
                                grandchild.level = 2;
                            }
                        }
                    }
                }
            }

        }
        return locations;
    }

    public String getEntityMembersStr() {
        // Serializes members parsed from JSON so that ORMLite stores them as text.
        if (entityMembersStr == null && entityMembers != null) entityMembersStr = new Gson().toJson(entityMembers);
        return entityMembersStr;
    }

    public void setEntityMembersStr(String entityMembersStr) {
        // Parses the members at once, so an entity loaded from the database already has its member
        // list cached.
        this.entityMembers = new Gson().fromJson(entityMembersStr, new TypeToken<ArrayList<EntityMember>>() {}.getType());
        this.entityMembersStr = entityMembersStr;
    }

    public boolean isWazeActive() {
        return wazeActive;
    }

    public boolean isUberActive() {
        return uberActive;
    }

    public boolean isCabifyActive() {
        return cabifyActive;
    }

    public boolean isCityMapperActive() {
        return cityMapperActive;
    }

    public String getSettingsLabel() {
        // A null code returns null without translating, which lets getLabelOrFallback choose the
        // default.
        return settingsLabelCode == null ? null : Localization.t(settingsLabelCode);
    }

    public String getSettingsLabel(String def) {
        return getLabelOrFallback(getSettingsLabel(), def);
    }

    /**
     * Uses the server text if it is not blank. Otherwise it returns the translation of def.
     */
    protected static String getLabelOrFallback(String strFromServer, String def) {
        if (StringUtils.isNotBlank(strFromServer)) {
            return strFromServer;
        } else {
            return Localization.tf(def);
        }
    }

    public String getMultimediaBackground() {
        return multimediaBackground;
    }

    @Override
    public int getId() {
        return id;
    }

    public boolean isValid() {
        // An int id that neither Gson nor the database has set stays 0.
        return id != 0;
    }


    public boolean isGroup() {
        try {
            return CFListUtils.isNotEmpty(getEntityMembers());
        } catch (RuntimeException e) {
            // getEntityMembers throws "Not a group." for an entity without stored members.
            return false;
        }
    }

    public boolean showCities() {
        return showCities;
    }

    public boolean showContinents() {
        return showContinents;
    }

    public boolean showCountries() {
        return showCountries;
    }

    public boolean showLocations() {
        // Locations are shown if any one of the three levels is enabled.
        return showContinents || showCountries || showCities;
    }

    public boolean hasLocations() {
        // The second getLocations call returns the tree cached by the first.
        return getLocations() != null && !getLocations().isEmpty();
    }

    public int getEntityTypeId() {
        return entityTypeId;
    }

    public boolean hasBrand() {
        return hasBrand;
    }

    public RCLocation getLocation() {
        // The location comes from the first Coordinates contact, if there is one.
        Contact coordinates = getContact(Contact.Type.Coordinates);
        return coordinates != null ? coordinates.getLocation() : null;
    }

    @Override
    public String getImageUrlEntity() {
        try {
            // The image comes from the entity screen's configuration, not from this entity. Any
            // failure gives an empty string.
            return ConfigurationManager.getConfiguration().getScreen(ScreenType.ENTITY).getImage();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "", e);
        }
        return "";
    }
}
