/*
 * Caches, per product id, the last ProductDetails returned for it.
 */
package billing;

import java.util.HashMap;
import java.util.Map;

import com.android.billingclient.api.ProductDetails;

/** The app's billing client: keeps the last details the store returned for each product id. */
public final class BillingClient {
    /**
     * A second answer for the same id replaces the first.
     */
    public final Map<String, ProductDetails> productCache = new HashMap<>();
}
