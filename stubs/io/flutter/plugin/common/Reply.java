package io.flutter.plugin.common;

/**
 * Flutter engine stand-in: the reply to one call that the Dart side sent. It keeps the answer for
 * the Dart side, and like the engine takes one answer only.
 */
public class Reply implements MethodChannel.Result {
    public volatile String outcome;
    public Object value;
    public String code;
    public String message;
    public Object details;

    @Override
    public void notImplemented() {
        answer("notImplemented", null, null, null, null);
    }

    @Override
    public void error(String code, String message, Object details) {
        answer("error", null, code, message, details);
    }

    @Override
    public void success(Object value) {
        answer("success", value, null, null, null);
    }

    private synchronized void answer(String outcome, Object value, String code, String message, Object details) {
        if (this.outcome != null) throw new IllegalStateException("Reply already submitted");
        this.value = value;
        this.code = code;
        this.message = message;
        this.details = details;
        this.outcome = outcome;
    }

    @Override
    public String toString() {
        if (outcome == null) return "no reply";
        if (code != null) return "error " + code + ": " + message;
        if (outcome.equals("notImplemented")) return outcome;
        return value instanceof byte[] ? outcome + ": " + ((byte[]) value).length + " bytes" : outcome + ": " + value;
    }
}
