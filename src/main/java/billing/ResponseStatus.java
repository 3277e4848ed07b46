package billing;

import java.util.Objects;

/** A billing call's response code and debug message; code 0 means success. */
public final class ResponseStatus {
    public final int code;
    public final String debugMessage;

    public ResponseStatus(int code, String debugMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ResponseStatus)) return false;
        ResponseStatus other = (ResponseStatus) obj;
        return code == other.code && Objects.equals(debugMessage, other.debugMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, debugMessage);
    }

    @Override
    public String toString() {
        return "ResponseStatus(code=" + code + ", debugMessage=" + debugMessage + ")";
    }
}
