/*
 * Wraps a billing call's response code and debug message in a plain value.
 */
package billing;

import com.android.billingclient.api.BillingResult;

/** A billing call's response code and debug message; code 0 means success. */
public final class ResponseStatus {
    public final int code;
    public final String debugMessage;

    public ResponseStatus(int code, String debugMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
    }

    /**
     * Copies both fields out of the BillingResult, so the status can be kept after that result is
     * dropped.
     */
    public static ResponseStatus from(BillingResult result) {
        return new ResponseStatus(result.getResponseCode(), result.getDebugMessage());
    }
}
