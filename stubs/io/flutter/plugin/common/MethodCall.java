// Stand-in for the Flutter embedding (not served by any registry): one call on a method channel, a
// method name and its arguments.
package io.flutter.plugin.common;

public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @Override
    public String toString() {
        return method + "(" + arguments + ")";
    }
}
