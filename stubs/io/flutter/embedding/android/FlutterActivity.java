// Stand-in for the Flutter embedding (not served by any registry): the activity that shows a
// Flutter screen. No Dart runs here, so it shows the route it was opened for as text: the initial
// route of withNewEngine().initialRoute(...), or, with withCachedEngine(id), the route on top of
// that engine's navigation channel. It has to be declared in the manifest like the real one.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {

    static final String EXTRA_INITIAL_ROUTE = "route";
    static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    static final String EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity";

    public static NewEngineIntentBuilder withNewEngine() {
        return new NewEngineIntentBuilder(FlutterActivity.class);
    }

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(FlutterActivity.class, cachedEngineId);
    }

    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private String initialRoute = "/";

        protected NewEngineIntentBuilder(Class<? extends FlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder initialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_INITIAL_ROUTE, initialRoute);
        }
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;
        private boolean destroyEngineWithActivity = false;

        protected CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String cachedEngineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = cachedEngineId;
        }

        public CachedEngineIntentBuilder destroyEngineWithActivity(boolean destroyEngineWithActivity) {
            this.destroyEngineWithActivity = destroyEngineWithActivity;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass)
                    .putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId)
                    .putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, destroyEngineWithActivity);
        }
    }

    private TextView routeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeView = new TextView(this);
        setContentView(routeView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        routeView.setText(getRoute());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        routeView.setText(getRoute());
    }

    /** The route shown: the engine's current route for a cached engine, else the initial route. */
    public String getRoute() {
        FlutterEngine engine = getFlutterEngine();
        if (engine != null) return engine.getNavigationChannel().getRoute();
        String route = getIntent().getStringExtra(EXTRA_INITIAL_ROUTE);
        return route != null ? route : "/";
    }

    public FlutterEngine getFlutterEngine() {
        String id = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        // A cached-engine id that is not in the cache gives null here, so getRoute falls back to
        // the intent's initial route, which withCachedEngine never sets, and the route shown is
        // "/". The real activity instead fails with an IllegalStateException when it asks for a
        // cached engine that is not there.
        return id != null ? FlutterEngineCache.getInstance().get(id) : null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        String id = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        if (id != null && getIntent().getBooleanExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, false)) {
            FlutterEngine engine = FlutterEngineCache.getInstance().get(id);
            FlutterEngineCache.getInstance().remove(id);
            if (engine != null) engine.destroy();
        }
    }
}
