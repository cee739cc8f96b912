package pt.beware.RouteCore;

import bolts.Task;

import com.renleren.common.BaseDatabase;
import com.renleren.common.extensions.ContextExtensionsKt;
import com.renleren.common.utils.Log;

import java.util.EnumSet;
import java.util.concurrent.Callable;

import pt.beware.RouteCore.Sync.MySightApi;

public final class RouteCoreHelper {

    private static final String TAG = RouteCoreHelper.class.getSimpleName();
    protected static RouteCore routeCore;
    public static String YES = "yes";
    public static String NO = "no";

    private RouteCoreHelper() {
    }

    /**
     * @return The configured RouteCore
     */
    public static RouteCore Configure(final RouteCoreConfigurationOptions options) {
        // The helper class is assigned to both holders before RouteCore.init runs, so init runs
        // with the configured class.
        BaseDatabase.DBClass = options.helperClass;

        RouteCore.setHelperClass(options.helperClass);
        routeCore = RouteCore.init(ContextExtensionsKt.getAppContext());

        routeCore.skipB2cStuff = options.skipB2cStuff;

        // A null value keeps whatever limit RouteCore already has.
        if (options.typesToAutoDownload != null) {
            routeCore.limitAutoDownloadTo = options.typesToAutoDownload;
        }

        // A null server or an appId of 0 leaves the API client settings unchanged.
        if (options.server != null) {
            MySightApi.Get().setUrl(options.server);
        }
        if (options.appId != 0) {
            MySightApi.Get().setAppId(options.appId);
        }
        // This is assigned even when it is null, which replaces any earlier value.
        RouteCore.additionalSync = options.additionalSync;

        return routeCore;
    }

    /**
     * Places the pre-populated database (or deletes the existing one when resetting) and configures RouteCore.
     * <p>
     * Then checks if the database is fully downloaded and returns the state of it.
     *
     * @param dbName             The name of the DB file. No need for the ".db".
     * @param copyDatabase       Delete the existing database instead of placing the pre-populated one.
     * @param configurationBlock Options passed on to Configure.
     * @return The state of the database.
     */
    @SuppressWarnings("WeakerAccess")
    public static DbState setupWithPrePopulatedDB(final String dbName, final boolean copyDatabase,
                                                  final RouteCoreConfigurationOptions configurationBlock) {

        String dbNameWithExtension = DatabaseHelper.getDbName(dbName);

        if (copyDatabase) {
            ContextExtensionsKt.getAppContext().deleteDatabase(dbNameWithExtension);
        } else {
            DatabaseHelper.placePrePopulatedDatabase(dbNameWithExtension);
        }

        Configure(configurationBlock);

        // When copyDatabase is true, the existing file has just been deleted, so this always
        // reports DB_EMPTY, whatever getRoutes returns.
        boolean emptyDB = RouteCore.getInstance().getRoutes().isEmpty() || copyDatabase;
        Log.v(TAG, "DB is empty? " + emptyDB);
        if (emptyDB) return DbState.DB_EMPTY;

        // A missing or false "Downloaded" flag both count as incomplete. UPDATE_REQUIRED is never
        // returned from here.
        final Boolean allDownloaded = (Boolean) Metadata.getMetadata().get("Downloaded");
        final boolean checkImages = allDownloaded == null || !allDownloaded;

        Log.v(TAG, "DB All downloaded?? " + allDownloaded);
        Log.v(TAG, "DB checkForImages? " + checkImages);

        if (checkImages) return DbState.DOWNLOAD_INCOMPLETE;

        return DbState.ALL_SET;
    }

    public static class RouteCoreConfigurationOptions {
        public Class<? extends DatabaseHelper> helperClass = DatabaseHelper.class;
        public EnumSet<Multimedia.Type> typesToAutoDownload = EnumSet.of(Multimedia.Type.IMAGE);
        public boolean skipB2cStuff = false;
        public String server;
        public int appId;
        public Callable<Task<Void>> additionalSync;
    }

    public enum DbState {
        ALL_SET,
        DB_EMPTY,
        DOWNLOAD_INCOMPLETE,
        UPDATE_REQUIRED
    }
}
