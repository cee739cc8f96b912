// Stand-in for the Flutter embedding (io.flutter:flutter_embedding, served only from Flutter's own
// download host, by engine hash): the link between the app's channels and the engine. Here a call
// is handed, with its channel name, to whatever handler is registered on that name.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void send(String channel, MethodCall call, MethodChannel.Result callback);

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
