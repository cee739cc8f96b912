package pt.beware.RouteCore;

import android.content.Context;

import bolts.Task;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.renleren.common.BaseDatabase;
import com.renleren.common.extensions.ContextExtensionsKt;
import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.FileDownloader;
import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import pt.beware.RouteCore.Sync.MySightApi;
import pt.beware.RouteCore.Sync.RouteDescriptionJSON;
import pt.beware.common.Localization;
import pt.beware.common.TranslationsJSON;

/**
 * The content engine: keeps the routes, their points and the app's translations in the local
 * database, brings them from the content server, and downloads their multimedia files.
 * <p>
 * Requests it makes (see {@link MySightApi}):
 * <ul>
 * <li>{@code routes=true;appsectioncodes=PLACES,COLLECTIONS} → {@link RoutesJSON}</li>
 * <li>{@code routedescription=true;routeid=N} → {@link RouteDescriptionJSON}</li>
 * <li>{@code apptranslations=true} → {@link TranslationsJSON.TranslationsContainerJSON}</li>
 * </ul>
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class RouteCore {

    private static final String TAG = RouteCore.class.getSimpleName();

    /** Translation connection of the app's own texts. */
    public static final String APP_TRANSLATIONS = "AppTranslations";
    /** Translation connection of the texts that come with the route list. */
    public static final String ROUTES_TRANSLATIONS = "Routes";
    /** Metadata key: every multimedia file wanted is on the device. */
    public static final String METADATA_DOWNLOADED = "Downloaded";
    /** Metadata key of the base URL that relative multimedia names are appended to. */
    public static final String METADATA_BASE_MULTIMEDIA_URL = "BaseMultimediaUrl";

    private static RouteCore instance;
    private static Class<? extends DatabaseHelper> helperClass = DatabaseHelper.class;

    /** Run after every route sync, when set. */
    public static Callable<Task<Void>> additionalSync;

    /** Set from the configuration; the consumer-only (B2C) parts are left out when true. */
    public boolean skipB2cStuff = false;

    /** Only multimedia files of these types are downloaded by the automatic download. */
    public EnumSet<Multimedia.Type> limitAutoDownloadTo = EnumSet.allOf(Multimedia.Type.class);

    private String baseMultimediaUrl;
    private final Map<Integer, Route> routesCache = Collections.synchronizedMap(new HashMap<>());

    private RouteCore() {
    }

    //region Setup

    public static void setHelperClass(Class<? extends DatabaseHelper> helperClass) {
        RouteCore.helperClass = helperClass;
    }

    /**
     * Keeps the application context, makes the helper class the database class when none is set
     * yet, and applies the stored language.
     */
    public static synchronized RouteCore init(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Core.setContext(appContext);
        if (BaseDatabase.DBClass == null) {
            BaseDatabase.DBClass = helperClass;
        }
        instance = new RouteCore();
        Localization.init();
        Log.d(TAG, "RouteCore initialised with " + BaseDatabase.DBClass.getSimpleName());
        return instance;
    }

    /**
     * The one RouteCore. Initialised with the application context on first use when init was not
     * called.
     */
    public static RouteCore getCore() {
        RouteCore core = instance;
        if (core == null) {
            core = init(ContextExtensionsKt.getAppContext());
        }
        return core;
    }

    public static RouteCore getInstance() {
        return getCore();
    }

    //endregion

    //region Queries

    public static Route getRouteById(int id) {
        return getCore().getRoute(id);
    }

    /**
     * A route point with the id, or else a plain point with it; null when neither exists.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Point> T getPointById(int id) {
        final RoutePoint routePoint = DatabaseHelper.getRoutePointDao().queryForId(id);
        if (routePoint != null) return (T) routePoint;
        return (T) DatabaseHelper.getPointRuntimeDao().queryForId(id);
    }

    /**
     * Routes of the collections sections (and those without a section), by display order.
     */
    public static List<Route> getRegularRoutesSorted() {
        final List<Route> regular = new ArrayList<>();
        for (Route route : getCore().getRoutes()) {
            final Route.AppSectionCode code = route.getAppSectionCode();
            if (code == null || code == Route.AppSectionCode.COLLECTIONS || code == Route.AppSectionCode.COLLECTIONS_PLACES) {
                regular.add(route);
            }
        }
        sortByOrder(regular);
        return regular;
    }

    /**
     * Routes of the local expert section, by display order.
     */
    public static List<Route> getLocalExpertRoutes() {
        final List<Route> routes = new ArrayList<>();
        for (Route route : getCore().getRoutes()) {
            if (route.getAppSectionCode() == Route.AppSectionCode.LOCAL_EXPERT) routes.add(route);
        }
        sortByOrder(routes);
        return routes;
    }

    private static void sortByOrder(List<Route> routes) {
        // Display order first; routes with the same order keep the id order.
        Collections.sort(routes, new Comparator<Route>() {
            @Override
            public int compare(Route a, Route b) {
                final int byOrder = Integer.compare(a.num_order, b.num_order);
                return byOrder != 0 ? byOrder : a.compareTo(b);
            }
        });
    }

    /**
     * The route with the id, from the memory cache or else the database; null if unknown.
     */
    public Route getRoute(Integer id) {
        if (id == null) return null;
        Route route = routesCache.get(id);
        if (route == null) {
            route = DatabaseHelper.getRouteDao().queryForId(id);
            if (route != null) routesCache.put(id, route);
        }
        return route;
    }

    public List<Route> getRoutes() {
        return DatabaseHelper.getRouteDao().queryForAll();
    }

    //endregion

    //region Multimedia base URL

    /**
     * The base URL set by any synced content, kept in the metadata; when none was kept, the first
     * one a stored route carries. Null when there is none.
     */
    public String getAnyBaseMultimediaUrl() {
        if (StringUtils.isNotBlank(baseMultimediaUrl)) return baseMultimediaUrl;
        final Object stored = Metadata.getMetadata().get(METADATA_BASE_MULTIMEDIA_URL);
        if (stored instanceof String && StringUtils.isNotBlank((String) stored)) {
            baseMultimediaUrl = (String) stored;
            return baseMultimediaUrl;
        }
        try {
            final Route route = DatabaseHelper.getRouteDao().queryBuilder()
                    .where().isNotNull("baseMultimediaUrl").queryForFirst();
            if (route != null && StringUtils.isNotBlank(route.getBaseMultimediaUrl())) {
                baseMultimediaUrl = route.getBaseMultimediaUrl();
            }
        } catch (SQLException e) {
            Log.w(TAG, "" + e.getMessage(), e);
        }
        return baseMultimediaUrl;
    }

    /**
     * Keeps the URL only when no base URL is known yet; a blank one is ignored.
     */
    public void setBaseMultimediaUrlIfNull(String url) {
        if (StringUtils.isNotBlank(url) && StringUtils.isBlank(getAnyBaseMultimediaUrl())) {
            baseMultimediaUrl = url;
            Metadata.getMetadata().put(METADATA_BASE_MULTIMEDIA_URL, url);
        }
    }

    //endregion

    //region Sync

    /**
     * The route list of one or more app sections, as the server sends it.
     */
    public static class RoutesJSON implements JSONDeserializable {
        public TranslationsJSON translations;
        public List<Route> routes;

        @Override
        public void afterDeserialization() {
            if (routes == null) routes = new ArrayList<>();
            for (Route route : routes) {
                route.afterDeserialization();
            }
        }
    }

    /**
     * Brings the routes of the sections. A route whose id and version are stored and whose texts
     * were downloaded is kept as it is unless force; the others are stored and their descriptions
     * (points, line, translations) fetched. Stored routes of these sections the server no longer
     * lists are deleted with their points. Runs {@link #additionalSync} last.
     */
    public Task<Void> syncRoutes(final List<Route.AppSectionCode> appSectionCodes, final boolean force) {
        final StringBuilder codes = new StringBuilder();
        for (Route.AppSectionCode code : appSectionCodes) {
            if (codes.length() > 0) codes.append(',');
            codes.append(code.name());
        }
        return MySightApi.Get().get("routes=true;appsectioncodes=" + codes, RoutesJSON.class)
                .onSuccessTask(task -> {
                    final RoutesJSON data = task.getResult();
                    if (data.translations != null) data.translations.store(ROUTES_TRANSLATIONS);

                    final RuntimeExceptionDao<Route, Integer> dao = DatabaseHelper.getRouteDao();
                    final List<Task<Void>> descriptions = new ArrayList<>();
                    final Set<Integer> ids = new HashSet<>();
                    for (Route route : data.routes) {
                        ids.add(route.getId());
                        final Route stored = dao.queryForId(route.getId());
                        if (!force && route.equals(stored) && stored.isDownloaded()) continue;
                        route.store(dao);
                        routesCache.remove(route.getId());
                        descriptions.add(fetchRouteDescriptionTask(route));
                    }
                    deleteRoutesNotIn(appSectionCodes, ids);
                    return Task.whenAll(descriptions);
                })
                .onSuccessTask(task -> {
                    // Brings the metadata's "Downloaded" up to date with the new routes.
                    getStuffToDownload();
                    final Callable<Task<Void>> extra = additionalSync;
                    return extra == null ? Task.<Void>forResult(null) : extra.call();
                });
    }

    private void deleteRoutesNotIn(List<Route.AppSectionCode> appSectionCodes, Set<Integer> keep) {
        final List<Route> gone = new ArrayList<>();
        for (Route route : getRoutes()) {
            if (appSectionCodes.contains(route.getAppSectionCode()) && !keep.contains(route.getId())) {
                gone.add(route);
            }
        }
        for (Route route : gone) {
            Log.i(TAG, "Route no longer on the server: " + route.getId());
            deletePointsOf(route);
            DatabaseHelper.getRouteDao().delete(route);
            routesCache.remove(route.getId());
        }
        if (!gone.isEmpty()) Localization.deleteByConnection(gone);
    }

    private static void deletePointsOf(Route route) {
        try {
            final DeleteBuilder<RoutePoint, Integer> routePoints = DatabaseHelper.getRoutePointDao().deleteBuilder();
            routePoints.where().eq(Point.FIELD_NAME_ROUTE, route.getId());
            routePoints.delete();
            final DeleteBuilder<Point, Integer> pois = DatabaseHelper.getPointRuntimeDao().deleteBuilder();
            pois.where().eq(Point.FIELD_NAME_ROUTE, route.getId());
            pois.delete();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fetches the route's description (its route points, points of interest, line and
     * translations) and stores it, replacing the route's earlier points. The route is then marked
     * as text downloaded.
     */
    public Task<Void> fetchRouteDescriptionTask(final Route route) {
        return MySightApi.Get().get("routedescription=true;routeid=" + route.getId(), RouteDescriptionJSON.class)
                .onSuccess(task -> {
                    storeRouteDescription(route, task.getResult());
                    return null;
                });
    }

    private void storeRouteDescription(final Route route, final RouteDescriptionJSON description) {
        final String connection = route.getTranslationConnection();
        Localization.deleteTranslationsForConnection(connection);
        if (description.translations != null) description.translations.store(connection);

        deletePointsOf(route);
        final String baseUrl = getAnyBaseMultimediaUrl();

        final RuntimeExceptionDao<RoutePoint, Integer> routePointDao = DatabaseHelper.getRoutePointDao();
        final List<RoutePoint> routePoints = description.routePoints != null ? description.routePoints : Collections.emptyList();
        for (int i = 0; i < routePoints.size(); i++) {
            final RoutePoint routePoint = routePoints.get(i);
            routePoint.setRoute(route);
            // The server sends the route points in route order.
            routePoint.setOrder(i);
            if (baseUrl != null) routePoint.fixIconLink(baseUrl);
            routePointDao.createOrUpdate(routePoint);
            if (routePoint.ratingsJSON != null) routePoint.saveRoutePointRatings();
        }

        final RuntimeExceptionDao<Point, Integer> pointDao = DatabaseHelper.getPointRuntimeDao();
        final List<Point> pois = description.pois != null ? description.pois : Collections.emptyList();
        for (Point poi : pois) {
            poi.setRoute(route);
            if (baseUrl != null) poi.fixIconLink(baseUrl);
            pointDao.createOrUpdate(poi);
            if (poi.ratingsJSON != null) poi.savePointRatings();
        }

        route.setLine(description.mapPoint);
        if (description.baseMultimediaUrl != null) route.setBaseMultimediaUrl(description.baseMultimediaUrl);
        route.setDownloadStatus(RouteDownloadStatus.TEXT_DOWNLOADED);
        DatabaseHelper.getRouteDao().createOrUpdate(route);
        routesCache.remove(route.getId());
        Log.d(TAG, "Stored route " + route.getId() + ": " + routePoints.size() + " route points, " + pois.size() + " pois");
    }

    /**
     * Fetches the app's own translations (all languages) and replaces the stored ones.
     */
    public Task<Void> getOnlineAppTranslations() {
        return MySightApi.Get().get("apptranslations=true", TranslationsJSON.TranslationsContainerJSON.class)
                .onSuccess(task -> {
                    final TranslationsJSON translations = task.getResult() == null ? null : task.getResult().translations;
                    TranslationsJSON.checkTranslations(TAG, APP_TRANSLATIONS, translations);
                    if (translations != null && !translations.isEmpty()) {
                        Localization.deleteTranslationsForConnection(APP_TRANSLATIONS);
                        translations.store(APP_TRANSLATIONS);
                    }
                    return null;
                });
    }

    //endregion

    //region Multimedia download

    /**
     * Multimedia files of the stored routes and their points that are of the types in
     * {@link #limitAutoDownloadTo} and not on the device yet: URL → local file (where
     * Multimedia.getFirstFile looks for it). Relative names get the base multimedia URL. The
     * metadata then records whether anything is missing.
     */
    public Map<String, File> getStuffToDownload() {
        final Map<String, File> stuff = new LinkedHashMap<>();
        if (limitAutoDownloadTo != null && !limitAutoDownloadTo.isEmpty()) {
            final StringBuilder extensions = new StringBuilder();
            for (Multimedia.Type type : limitAutoDownloadTo) {
                if (extensions.length() > 0) extensions.append('|');
                extensions.append(type.toString());
            }
            final Pattern wanted = Pattern.compile(".*\\.(" + extensions + ")$", Pattern.CASE_INSENSITIVE);
            final String baseUrl = StringUtils.defaultString(getAnyBaseMultimediaUrl());

            for (Route route : getRoutes()) addStuff(stuff, route.getMultimedia(), wanted, baseUrl);
            for (Point point : DatabaseHelper.getPointRuntimeDao().queryForAll()) addStuff(stuff, point.getMultimedia(), wanted, baseUrl);
            for (RoutePoint point : DatabaseHelper.getRoutePointDao().queryForAll()) addStuff(stuff, point.getMultimedia(), wanted, baseUrl);
        }
        Metadata.getMetadata().put(METADATA_DOWNLOADED, stuff.isEmpty());
        return stuff;
    }

    private static void addStuff(Map<String, File> stuff, Multimedia multimedia, Pattern wanted, String baseUrl) {
        for (Collection<String> names : multimedia.values()) {
            if (names == null) continue;
            for (String name : names) {
                if (name == null || !wanted.matcher(name).matches()) continue;
                final File file = Utils.getFullPath(Utils.machinify(name));
                if (file == null || file.exists()) continue;
                stuff.put(name.startsWith("http") ? name : baseUrl + name, file);
            }
        }
    }

    /**
     * Downloads the files in the background, telling FileDownloader's notifier the size of the
     * batch, how many are left after each file, and the end. A file that fails is logged and
     * skipped. When all are done, the metadata records whether anything is still missing.
     */
    public Task<Void> checkMultimedia(final Map<String, File> stuffToDownload) {
        final FileDownloader.Notification notifier = FileDownloader.getNotifier();
        notifier.start(stuffToDownload.size());
        return Task.callInBackground(() -> {
            int left = stuffToDownload.size();
            for (Map.Entry<String, File> entry : stuffToDownload.entrySet()) {
                try {
                    download(entry.getKey(), entry.getValue());
                } catch (IOException e) {
                    Log.w(TAG, "Could not download " + entry.getKey() + ": " + e.getMessage());
                }
                notifier.queueUpdate(--left);
            }
            getStuffToDownload();
            notifier.finished();
            return null;
        });
    }

    private static void download(String url, File file) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            final int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code);
            final File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) throw new IOException("Can't create " + parent);
            final File partial = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                final byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            if (!partial.renameTo(file)) throw new IOException("Can't move " + partial + " to " + file);
        } finally {
            connection.disconnect();
        }
    }

    //endregion

    //region Cache

    /**
     * Forgets what is held in memory (the base URL and the cached routes). The database is left as
     * it is.
     */
    public void clear() {
        baseMultimediaUrl = null;
        routesCache.clear();
    }

    /**
     * Drops the routes cached in memory; they are read again from the database when asked for.
     */
    public void trimCache() {
        routesCache.clear();
    }

    //endregion
}
