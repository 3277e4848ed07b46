/*
 * Robolectric tests of the billing callbacks. Store product details are built from JSON through
 * the billing library and handed, with a fixed BillingResult, to WrappedTask.onProductDetails. The
 * ProductQueryResult that the callback leaves in BillingConfig.lastResult is checked together with
 * the client's productCache. JUnit makes a new test instance for each test, so every test starts
 * with a fresh client and an empty cache. The last test shares one PurchaseFlag and one sink
 * between two tasks to check that only one value gets through.
 */
package billing;

import static org.junit.Assert.*;

import app.nido.WrappedTask;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsResult;
import flags.FlagValue;
import flags.PurchaseFlag;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.collections.EmptyList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sinks.PurchaseSink;

@RunWith(RobolectricTestRunner.class)
public class BillingCallbacksTest {
    private final BillingClient client = new BillingClient();

    /** The store's product details, parsed by the billing library from the JSON the store sends. */
    private static ProductDetails product(String id, String type, String extra) throws Exception {
        // The constructor that takes the JSON text is not public, so it is opened by reflection.
        // extra is pasted in raw before the closing brace, so it must begin with a comma, or be
        // empty for a product without offers.
        Constructor<ProductDetails> parse = ProductDetails.class.getDeclaredConstructor(String.class);
        parse.setAccessible(true);
        return parse.newInstance("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"title\":\"t-" + id
                + "\",\"name\":\"n-" + id + "\",\"description\":\"d-" + id + "\"" + extra + "}");
    }

    /**
     * One pricing phase, always in EUR; mode and cycles go in as bare numbers, so the tests choose
     * the recurrence code that is mapped to RecurrenceMode.
     */
    private static String phase(long micros, int mode, int cycles, String period, String formatted) {
        return "{\"priceAmountMicros\":" + micros + ",\"recurrenceMode\":" + mode + ",\"billingCycleCount\":" + cycles
                + ",\"billingPeriod\":\"" + period + "\",\"formattedPrice\":\"" + formatted + "\",\"priceCurrencyCode\":\"EUR\"}";
    }

    /**
     * Runs the product-details callback on one store answer with response code 3 and message msg,
     * and returns what the callback stored in a fresh BillingConfig; the products themselves reach
     * the cache of the shared client.
     */
    private ProductQueryResult query(List<ProductDetails> details, List<com.android.billingclient.api.UnfetchedProduct> unfetched) {
        BillingConfig config = new BillingConfig();
        BillingResult result = BillingResult.newBuilder().setResponseCode(3).setDebugMessage("msg").build();
        new WrappedTask(client, 0, config).onProductDetails(result, QueryProductDetailsResult.create(details, unfetched));
        return config.lastResult;
    }

    @Test
    public void deliversProductsAndCachesThemById() throws Exception {
        // Two one-time offers: the first becomes the product's price, and both stay in
        // oneTimeOffers in their order.
        ProductDetails withOffers = product("coins", "inapp", ",\"oneTimePurchaseOfferDetailsList\":["
                + "{\"priceAmountMicros\":990000,\"formattedPrice\":\"$0.99\",\"priceCurrencyCode\":\"USD\"},"
                + "{\"priceAmountMicros\":500000,\"formattedPrice\":\"$0.50\",\"priceCurrencyCode\":\"USD\"}]");
        ProductDetails bare = product("bare", "inapp", "");
        // One offer with a free one-week phase, then €4.99 a month; it has an offerIdToken but no
        // offerId, and an installment plan of 12 and 3 payments.
        ProductDetails subs = product("pro", "subs", ",\"subscriptionOfferDetails\":[{\"basePlanId\":\"monthly\",\"offerIdToken\":\"tok\","
                + "\"offerTags\":[\"intro\"],\"pricingPhases\":[" + phase(0, 2, 1, "P1W", "Free") + "," + phase(4990000, 1, 0, "P1M", "€4.99") + "],"
                + "\"installmentPlanDetails\":{\"commitmentPaymentsCount\":12,\"subsequentCommitmentPaymentsCount\":3}}]");
        ProductQueryResult r = query(Arrays.asList(withOffers, bare, subs),
                Arrays.asList(com.android.billingclient.api.UnfetchedProduct.fromJson("{\"productId\":\"gone\",\"type\":\"inapp\"}")));

        assertEquals(3, r.status.code);
        assertEquals("msg", r.status.debugMessage);
        // The cache holds the very objects the store sent, keyed by productId; a size of 3 shows
        // that the unfetched id is not added.
        assertSame(withOffers, client.productCache.get("coins"));
        assertSame(subs, client.productCache.get("pro"));
        assertEquals(3, client.productCache.size());
        ProductInfo p = r.products.get(0);
        assertEquals(Arrays.asList("d-coins", "n-coins", "coins", ProductType.INAPP, "t-coins"), Arrays.asList(p.description, p.name, p.productId, p.type, p.title));
        assertEquals(990000, p.price.priceMicros);
        assertEquals("$0.99", p.price.formatted);
        assertEquals("USD", p.price.currency);
        assertEquals(2, p.oneTimeOffers.size());
        assertEquals("$0.50", p.oneTimeOffers.get(1).formatted);
        assertNull(p.subscriptionOffers);
        ProductInfo b = r.products.get(1);
        // With no offer list, both price and oneTimeOffers are null rather than empty.
        assertNull(b.price);
        assertNull(b.oneTimeOffers);
        SubscriptionOffer o = r.products.get(2).subscriptionOffers.get(0);
        // offerId is null because the JSON has none, and offerToken comes from offerIdToken.
        assertEquals(Arrays.asList("monthly", null, "tok", Arrays.asList("intro")), Arrays.asList(o.basePlanId, o.offerId, o.offerToken, o.tags));
        assertEquals(12, o.installments.commitments);
        assertEquals(3, o.installments.count);
        PricingPhase free = o.phases.get(0), paid = o.phases.get(1);
        assertEquals(Arrays.asList(0L, RecurrenceMode.FINITE_RECURRING, 1L, "P1W", "Free", "EUR"),
                Arrays.asList(free.priceMicros, free.recurrence, free.billingCycle, free.billingPeriod, free.formattedPrice, free.currency));
        assertEquals(4990000, paid.priceMicros);
        assertEquals("P1M", paid.billingPeriod);
        assertEquals("gone", r.unfetched.get(0).productId);
        assertEquals(1, r.unfetched.size());
    }

    @Test
    public void nullListsGiveTheSharedEmptyList() {
        // Null lists give Kotlin's shared EmptyList, checked by identity, and nothing is cached.
        ProductQueryResult r = query(null, null);
        assertSame(EmptyList.INSTANCE, r.products);
        assertSame(EmptyList.INSTANCE, r.unfetched);
        assertTrue(client.productCache.isEmpty());
    }

    @Test
    public void mapsTypesAndRecurrence() throws Exception {
        // Three phases that differ only in their recurrence codes 1, 2 and 3, so the expected list
        // below pins the RecurrenceMode of each code.
        String sub = ",\"subscriptionOfferDetails\":[{\"basePlanId\":\"b\",\"offerId\":\"o\",\"offerIdToken\":\"t\",\"pricingPhases\":["
                + phase(1, 1, 1, "P1M", "1") + "," + phase(1, 2, 1, "P1M", "1") + "," + phase(1, 3, 1, "P1M", "1") + "]}]";
        // The unknown type other falls back to INAPP, as the third expected type shows.
        ProductQueryResult r = query(Arrays.asList(product("a", "inapp", ""), product("s", "subs", sub), product("x", "other", "")), null);

        List<ProductType> types = new ArrayList<>();
        for (ProductInfo p : r.products) types.add(p.type);
        assertEquals(Arrays.asList(ProductType.INAPP, ProductType.SUBS, ProductType.INAPP), types);
        SubscriptionOffer o = r.products.get(1).subscriptionOffers.get(0);
        List<RecurrenceMode> modes = new ArrayList<>();
        for (PricingPhase p : o.phases) modes.add(p.recurrence);
        assertEquals(Arrays.asList(RecurrenceMode.INFINITE_RECURRING, RecurrenceMode.FINITE_RECURRING, RecurrenceMode.NON_RECURRING), modes);
        assertNull(o.installments);
    }

    @Test
    public void notifiesTheSinkOnceWhileTheFlagIsPending() {
        // Both tasks share the flag and the sink: only the first value is delivered and pending is
        // false afterwards, so the second, different value is dropped.
        PurchaseFlag flag = new PurchaseFlag();
        PurchaseSink sink = new PurchaseSink();
        FlagValue first = new FlagValue(true);
        new WrappedTask(flag, 0, sink).notifyOnce(first);
        new WrappedTask(flag, 0, sink).notifyOnce(new FlagValue(false));
        assertEquals(Arrays.asList(first), sink.delivered);
        assertFalse(flag.pending.get());
    }
}
