// Stand-in for the Flutter embedding (not served by any registry): the engine's route stack. The
// initial route and the routes pushed and popped are kept; getRoute() is the one on top, which the
// stand-in FlutterActivity shows.
package io.flutter.embedding.engine.systemchannels;

import java.util.ArrayList;
import java.util.List;

public class NavigationChannel {

    private String initialRoute = "/";
    private final List<String> pushed = new ArrayList<>();

    public synchronized void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }

    public synchronized void pushRoute(String route) {
        pushed.add(route);
    }

    public synchronized void popRoute() {
        if (!pushed.isEmpty()) pushed.remove(pushed.size() - 1);
    }

    public synchronized String getRoute() {
        return pushed.isEmpty() ? initialRoute : pushed.get(pushed.size() - 1);
    }
}
