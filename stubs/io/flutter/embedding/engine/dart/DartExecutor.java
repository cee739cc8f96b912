// Stand-in for the Flutter embedding (not served by any registry): the engine's Dart side, which
// here runs no Dart. It is the engine's messenger: every call sent is recorded under its channel
// name (getCalls) and handed to the handler registered on that name, if any; otherwise the call is
// answered notImplemented().
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> calls = new HashMap<>();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        this.entrypoint = entrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            List<MethodCall> list = calls.get(channel);
            if (list == null) calls.put(channel, list = new ArrayList<>());
            list.add(call);
            handler = handlers.get(channel);
        }
        MethodChannel.Result result = callback != null ? callback : new MethodChannel.Result() {
            @Override public void success(Object r) { }
            @Override public void error(String code, String message, Object details) { }
            @Override public void notImplemented() { }
        };
        if (handler != null) handler.onMethodCall(call, result);
        else result.notImplemented();
    }

    @Override
    public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** The calls sent on a channel, oldest first. */
    public synchronized List<MethodCall> getCalls(String channel) {
        List<MethodCall> list = calls.get(channel);
        return list == null ? Collections.<MethodCall>emptyList() : new ArrayList<>(list);
    }
}
