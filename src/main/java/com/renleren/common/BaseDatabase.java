package com.renleren.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renleren.common.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;

/**
 * Base of the app's ORMLite databases: one shared helper of the class {@link #DBClass}, whose
 * tables are the classes of {@link #getClassList()}. Subclasses say how to upgrade; they usually
 * {@link #recreateDatabase(ConnectionSource)}.
 *
 * @param <T> the subclass itself
 */
public abstract class BaseDatabase<T extends BaseDatabase<T>> extends OrmLiteSqliteOpenHelper {

    private static final String TAG = BaseDatabase.class.getSimpleName();
    private static final String INSTALLED_DB_VERSION = "INSTALLED_DB_VERSION";

    /** The helper class that {@link #getHelper()} creates. */
    @SuppressWarnings("rawtypes")
    public static Class<? extends BaseDatabase> DBClass;

    /** The shared helper. */
    protected static BaseDatabase<?> sInstance;

    /** Version of the pre-populated database shipped in the assets (0: none). */
    protected int populatedDatabaseVersion = 0;

    protected BaseDatabase(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    /** The classes stored in this database, one table each. */
    @SuppressWarnings("rawtypes")
    protected abstract List<Class<? extends BaseDaoEnabled>> getClassList();

    @Override
    public abstract void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion);

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        createTables(cs);
    }

    /**
     * The shared helper, created from {@link #DBClass} on first use; null while no class is set.
     */
    public static synchronized BaseDatabase<?> getHelper() {
        if (sInstance == null && DBClass != null) {
            try {
                sInstance = DBClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't create " + DBClass.getName(), e);
            }
        }
        return sInstance;
    }

    /** Like {@link #getHelper()}, but null instead of an error when the helper can't be made. */
    public static BaseDatabase<?> tryGetHelper() {
        try {
            return getHelper();
        } catch (RuntimeException e) {
            Log.w(TAG, "No database helper", e);
            return null;
        }
    }

    /** The DAO of a stored class; its ID type is the one the class declares. */
    @SuppressWarnings("unchecked")
    public static <D extends BaseDaoEnabled<D, ID>, ID> RuntimeExceptionDao<D, ID> getRTDao(Class<D> clazz) {
        BaseDatabase<?> helper = getHelper();
        if (helper == null) throw new IllegalStateException("BaseDatabase.DBClass is not set");
        return (RuntimeExceptionDao<D, ID>) (RuntimeExceptionDao<?, ?>) helper.getRuntimeExceptionDao(clazz);
    }

    /** Deletes every row of the DAO's table and forgets its cached objects. */
    public static <D, ID> int deleteAll(RuntimeExceptionDao<D, ID> dao) {
        try {
            int deleted = TableUtils.clearTable(dao.getConnectionSource(), dao.getDataClass());
            dao.clearObjectCache();
            return deleted;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** Drops and creates again every table: all rows are lost. */
    @SuppressWarnings("rawtypes")
    public void recreateDatabase(ConnectionSource cs) {
        try {
            for (Class<? extends BaseDaoEnabled> clazz : getClassList()) {
                TableUtils.dropTable(cs, clazz, true);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Failed to drop the tables", e);
        }
        clearCaches();
        createTables(cs);
    }

    public void recreateDatabase() {
        recreateDatabase(getConnectionSource());
    }

    @SuppressWarnings("rawtypes")
    private void createTables(ConnectionSource cs) {
        try {
            for (Class<? extends BaseDaoEnabled> clazz : getClassList()) {
                TableUtils.createTableIfNotExists(cs, clazz);
            }
        } catch (SQLException e) {
            throw new RuntimeException("Failed to create the tables", e);
        }
    }

    @SuppressWarnings("rawtypes")
    private void clearCaches() {
        for (Class<? extends BaseDaoEnabled> clazz : getClassList()) {
            getRuntimeExceptionDao(clazz).clearObjectCache();
        }
    }

    /**
     * Copies the database file [dbName] from the assets over the app's database of that name
     * when the assets hold one and the installed copy is older than [version]. Returns the
     * version installed afterwards (0 when none was ever placed).
     */
    protected static int placePrePopulatedDatabase(String dbName, int version) {
        Context context = CFApp.getStoredContext();
        SharedPreferences prefs = CFApp.getAppPreferences();
        String key = INSTALLED_DB_VERSION + "." + dbName;
        int installed = prefs.getInt(key, 0);
        if (installed >= version) return installed;
        File target = context.getDatabasePath(dbName);
        try (InputStream in = context.getAssets().open(dbName)) {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) throw new IOException("Can't create " + parent);
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            prefs.edit().putInt(key, version).apply();
            Log.i(TAG, "Placed pre-populated database " + dbName + " v" + version);
            return version;
        } catch (IOException e) {
            Log.i(TAG, "No pre-populated database " + dbName + ": " + e.getMessage());
            return installed;
        }
    }
}
