package io.flutter.plugin.common;

/**
 * Flutter engine stand-in: a named method channel. The app registers handler for the calls that
 * the Dart side sends (send), and invokeMethod calls the Dart side, played by whatever sets dart.
 */
public final class MethodChannel {
    public final String name;
    public MethodCallHandler handler;
    public MethodCallHandler dart;

    public MethodChannel(String name) {
        this.name = name;
    }

    /** Calls method on the Dart side; callback, when given, gets its answer. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        // Runs synchronously; with dart unset the callback never hears back, whereas Flutter
        // answers notImplemented.
        if (dart != null) dart.onMethodCall(new MethodCall(method, arguments), callback != null ? callback : new Reply());
    }

    /** A call from the Dart side: the registered handler answers it, or it is not implemented. */
    public Reply send(String method, Object arguments) {
        Reply reply = new Reply();
        if (handler == null) reply.notImplemented();
        else handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** The handler of the channel's incoming calls. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** A method call's result: not implemented, an error, or success. */
    public interface Result {
        void notImplemented();

        void error(String code, String message, Object details);

        void success(Object value);
    }
}
