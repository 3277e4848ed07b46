package io.flutter.plugin.common;

import java.util.Map;

/** Flutter engine stand-in: one method call, its method and its arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there are no arguments. */
    public Object argument(String key) {
        // Map arguments only; Flutter also reads keys from JSONObject arguments.
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
