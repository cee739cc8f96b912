/*
 * Keeps app-wide key-value settings as a JSON string in the single row (id 1) of the metadata
 * table. getMetadata loads or creates that row once and also sets the static DAO that put relies
 * on, so it must be called before put. put updates the in-memory JSON, writes it back into vars
 * and saves the row. get reads from the same cached JSON and returns null for a missing key.
 */
package pt.beware.RouteCore;

import com.renleren.common.utils.Log;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName="metadata")
public class Metadata extends BaseDaoEnabled {
	private static final String TAG = Metadata.class.getSimpleName();

	private static Metadata instance = null;
	private static RuntimeExceptionDao<Metadata, Integer> metadataDao = null;

	@DatabaseField(id = true)
	int id = 1;

	@DatabaseField
	private String vars = null;

	private JSONObject jsonvars;

	public static synchronized Metadata getMetadata() {
		if (instance == null) {
			metadataDao = DatabaseHelper.getMetadataDao();
			if (metadataDao.countOf() > 0) {
				instance = metadataDao.queryForAll().get(0);
			} else {
				instance = metadataDao.createIfNotExists(new Metadata());
			}

		}

		return instance;
	}

	private Metadata() {}


	public synchronized void put(String key, Object value) {
        try {
            getJsonVars().put(key, value);
			vars = jsonvars.toString();
			metadataDao.update(this);
        } catch (JSONException e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public Object get(String key) {
		return getJsonVars().opt(key);
	}

    /**
     * Parses vars only once per instance; a null or unparsable value starts an empty object.
     */
    private JSONObject getJsonVars() {
        if (jsonvars == null) {
			try {
				if (vars == null) {
					jsonvars = new JSONObject();
				} else {
					jsonvars = new JSONObject(vars);
				}
			} catch (JSONException e) {
				jsonvars = new JSONObject();
			}
        }
        return jsonvars;
    }

}
