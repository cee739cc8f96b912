/*
 * Defines the app's SQLite database on top of BaseDatabase: its file name, its schema version, the
 * entity classes it holds and a typed runtime DAO for each of them. Callers reach one shared
 * helper through getHelper, and the static DAO getters all go through getRTDao. On a schema
 * change, older or newer installs are rebuilt rather than migrated. A prepopulated copy can be
 * placed per API key, with its own version number.
 */
package pt.beware.RouteCore;

import android.database.sqlite.SQLiteDatabase;

import com.renleren.common.BaseDatabase;
import com.renleren.common.extensions.ContextExtensionsKt;
import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.Log;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;

import pt.beware.common.LocalizationEntry;

public class DatabaseHelper extends BaseDatabase<DatabaseHelper> {
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	public static final String DATABASE_NAME = "routeCore.db";
	/**
	 * Bumping this makes onUpgrade run with the old and new numbers; the rules there decide
	 * whether data survives.
	 */
	private static final int DATABASE_VERSION = 70;
	public static final String INSTALLED_DB_VERSION = "INSTALLED_DB_VERSION";
    private static final int POPULATED_DATABASE_VERSION = 3;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static DatabaseHelper getHelper() {
		if (sInstance == null) {
			sInstance = new DatabaseHelper();
		}

		return (DatabaseHelper) sInstance;
	}

	public DatabaseHelper() {
		super(ContextExtensionsKt.getAppContext(), DATABASE_NAME, DATABASE_VERSION);
        populatedDatabaseVersion = POPULATED_DATABASE_VERSION;
    }

	@Override
	protected List<Class<? extends BaseDaoEnabled>> getClassList() {
		return CFListUtils.list(new Class[]{
				Route.class,
				RoutePoint.class,
				Point.class,
				NearByPoint.class,
				Event.class,
				RatingPoints.class,
				LocalizationEntry.class,
				Metadata.class});
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
		Log.i(TAG, "Upgrading DB from v" + oldVersion + " to v" + newVersion);

        // A downgrade, or any upgrade from a version below 70, calls recreateDatabase instead of
        // migrating. For example, 69 to 70 recreates, while an upgrade that starts at 70 does
        // nothing here.
        if (oldVersion > newVersion) {
            recreateDatabase(cs);
        } else if (oldVersion < 70) {
            recreateDatabase(cs);
        }
    }

	static RuntimeExceptionDao<Route, Integer> getRouteDao() {
		return getRTDao(Route.class);
	}

	public static RuntimeExceptionDao<RoutePoint, Integer> getRoutePointDao() {
		return getRTDao(RoutePoint.class);
	}

	public static RuntimeExceptionDao<Point, Integer> getPointRuntimeDao() {
		return getRTDao(Point.class);
	}

	static RuntimeExceptionDao<Metadata, Integer> getMetadataDao() { return getRTDao(Metadata.class); }
    static RuntimeExceptionDao<LocalizationEntry, String> getLocalizationEntryDao() { return getRTDao(LocalizationEntry.class); }
	static RuntimeExceptionDao<RatingPoints, Integer> getRatingsDao() { return getRTDao(RatingPoints.class); }

    public static RuntimeExceptionDao<NearByPoint, Integer> getNearbyPointsDao() { return getRTDao(NearByPoint.class); }
    public static RuntimeExceptionDao<Event, Integer> getEventsDao() { return getRTDao(Event.class); }
    /**
     * Uses POPULATED_DATABASE_VERSION as the version of the prepopulated copy for this key.
     */
    static int placePrePopulatedDatabase(String apiKey) { return placePrePopulatedDatabase(apiKey, POPULATED_DATABASE_VERSION); }

    /**
     * Prefixes the base file name with the API key, so key "abc" gives "abcrouteCore.db";
     * defaultIfEmpty supplies an empty prefix when the key is empty.
     */
    static String getDbName(String apiKey) {
        return StringUtils.defaultIfEmpty(apiKey, "") + DATABASE_NAME;
    }

}
