/*
 * Represents a point of interest stored in the NearByPoints table and loaded from the content
 * server. fetch requests the points, saves them all in one batch and stores the translations that
 * came with them. afterDeserialization copies the JSON-only name, description and coordinates into
 * the Point fields. It also turns the multimedias array into the gallery list, with default
 * entries first.
 */
package pt.beware.RouteCore;

import com.renleren.common.extensions.StringExtensions;
import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.Log;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import bolts.Task;
import pt.beware.RouteCore.Sync.MySightApi;
import pt.beware.common.TranslationsJSON;

@DatabaseTable(tableName = "NearByPoints")
public class NearByPoint extends Point implements JSONDeserializable {

    public static final String TABLE_NAME = "NearByPoints";

    /**
     * Expects the JSON to contain a multimedias array, since transformMultimedias loops over it
     * without a null check.
     */
    @Override
    public void afterDeserialization() {
        code_name = nameCode;
        code_description = descriptionCode;
        transformMultimedias();
        lat = latitude;
        lng = longitude;
    }

    private static final String TAG = NearByPoint.class.getSimpleName();

    protected String nameCode;
    private String descriptionCode;
    @DatabaseField
    private String subType;
    @DatabaseField
    private String subTypeMultimedia;

    private double latitude;
    private double longitude;
    @SerializedName("multimedias")
    private List<ShittyMultimedias> shittyMultimediasList;

    /**
     * Shape of one entry in the JSON multimedias array: a multimedia name plus an optional default
     * flag, where a missing flag counts as false.
     */
    static class ShittyMultimedias {

        String Multimedia;

        @Deprecated
        Boolean IsDefault;

        @Deprecated()
        public boolean isDefault() {
            return IsDefault!=null && IsDefault;
        }

    }

    /**
     * Default entries are inserted at index 0 and the others appended, so [A, B(default), C]
     * becomes [B, A, C]; with two defaults, the later one ends up first.
     */
    private void transformMultimedias() {
        final ArrayList<String> multimediaList = new ArrayList<>();

        for (ShittyMultimedias s : shittyMultimediasList) {
            if (s.isDefault()) {
                multimediaList.add(0, s.Multimedia);
            } else {
                multimediaList.add(s.Multimedia);
            }
        }

        Log.d(TAG, "Transform multimedias galleryUrls: " + multimediaList);
        getMultimedia().put(Multimedia.kGALLERY, multimediaList);
    }

    @Override
    public String getSubTypeMultimedia() {
        return subTypeMultimedia;
    }

    public String getSubType() {
        return subType;
    }

    public static List<NearByPoint> getAll() {
        return DatabaseHelper.getNearbyPointsDao()
                .queryForAll();
    }

    /**
     * Fetches the nearby points from the content server and stores them with their translations.
     */
    public static Task<List<NearByPoint>> fetch() {
        // Writes inside callBatchTasks so all points are created or updated in one batch, and a
        // row with an existing id is updated rather than duplicated. Translations are stored only
        // when the response includes them, and the task then yields the same points.
        return MySightApi.Get().get("points=true", NearPointsData.class).onSuccess(task -> {
            NearPointsData data = task.getResult();
            RuntimeExceptionDao<NearByPoint, Integer> dao = DatabaseHelper.getNearbyPointsDao();
            dao.callBatchTasks(() -> {
                for (NearByPoint point : data.points) {
                    dao.createOrUpdate(point);
                }
                return null;
            });
            if (data.translations != null) data.translations.store();
            return data.points;
        });
    }

    public static NearByPoint getById(int id) {
        return DatabaseHelper.getNearbyPointsDao().queryForId(id);
    }

    @Override
    public String toString() {
        // Shortens the description with abbreviate at 100 characters.
        return getClass().getSimpleName() + "[name=" + getName() +
                ", descr=" + StringExtensions.abbreviate(getDescription(), 100) + "]";
    }

    public static class NearPointsData implements JSONDeserializable {

        public TranslationsJSON translations;
        public List<NearByPoint> points;

        /**
         * Runs each point's afterDeserialization so its Point fields are filled from the JSON-only
         * fields; expects points to be present.
         */
        @Override
        public void afterDeserialization() {
            for (NearByPoint at : points) {
                at.afterDeserialization();
            }
        }
    }
}
