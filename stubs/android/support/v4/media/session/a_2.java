package android.support.v4.media.session;

import billing.ResponseStatus;
import billingapi.BillingResult;

/** Stand-in for the store's billing library data: a shrunk helper that turns a billing result into the app's status. */
public final class a_2 {
    public static ResponseStatus f(BillingResult result) {
        return new ResponseStatus(result.responseCode, result.debugMessage);
    }
}
