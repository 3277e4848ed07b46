package billing;

import static org.junit.Assert.*;

import app.nido.WrappedTask;
import billingapi.*;
import kotlin.collections.EmptyList;
import flags.FlagValue;
import flags.PurchaseFlag;
import installments.InstallmentPlan;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phases.PhaseList;
import results.QueryResult;
import sinks.PurchaseSink;

@RunWith(RobolectricTestRunner.class)
public class BillingCallbacksTest {
    private final BillingClient client = new BillingClient();

    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static ProductDetailsRaw product(String id, String type, ArrayList<OneTimeOfferRaw> offers, ArrayList<SubscriptionOfferRaw> subs) {
        return new ProductDetailsRaw(id, "d-" + id, "n-" + id, type, "t-" + id, offers, subs);
    }

    private ProductQueryResult query(List<ProductDetailsRaw> details, List<UnfetchedProductRaw> unfetched) {
        BillingConfig config = new BillingConfig();
        new WrappedTask(client, 0, config).onProductDetails(new BillingResult(3, "msg"), new QueryResult(details, unfetched));
        return config.lastResult;
    }

    @Test
    public void deliversProductsAndCachesThemById() {
        ProductDetailsRaw withOffers = product("coins", "inapp", list(new OneTimeOfferRaw(990000, "$0.99", "USD"), new OneTimeOfferRaw(500000, "$0.50", "USD")), null);
        ProductDetailsRaw bare = product("bare", "inapp", null, null);
        SubscriptionOfferRaw sub = new SubscriptionOfferRaw("monthly", null, "tok", list("intro"), new PhaseList(list(
                new PricingPhaseRaw(0, 2, 1, "P1W", "Free", "EUR"), new PricingPhaseRaw(4990000, 1, 0, "P1M", "€4.99", "EUR"))), new InstallmentPlan(12, 3));
        ProductDetailsRaw subs = product("pro", "subs", null, list(sub));
        ProductQueryResult r = query(list(withOffers, bare, subs), list(new UnfetchedProductRaw("gone")));

        assertEquals(3, r.status.code);
        assertEquals("msg", r.status.debugMessage);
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
        assertNull(b.price);
        assertNull(b.oneTimeOffers);
        SubscriptionOffer o = r.products.get(2).subscriptionOffers.get(0);
        assertEquals(Arrays.asList("monthly", null, "tok", list("intro")), Arrays.asList(o.basePlanId, o.offerId, o.offerToken, o.tags));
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
        ProductQueryResult r = query(null, null);
        assertSame(EmptyList.INSTANCE, r.products);
        assertSame(EmptyList.INSTANCE, r.unfetched);
        assertTrue(client.productCache.isEmpty());
    }

    @Test
    public void mapsTypesRecurrenceAndDropsNullOffers() {
        ArrayList<PricingPhaseRaw> phases = new ArrayList<>();
        for (int mode : new int[] {1, 2, 3}) phases.add(new PricingPhaseRaw(1, mode, 1, "P1M", "1", "USD"));
        SubscriptionOfferRaw sub = new SubscriptionOfferRaw("b", "o", "t", list(), new PhaseList(phases), null);
        ProductQueryResult r = query(list(product("a", "inapp", list(null, new OneTimeOfferRaw(1, "1", "USD"), null), null),
                product("s", "subs", null, list(sub)), product("x", "other", null, null)), null);

        List<ProductType> types = new ArrayList<>();
        for (ProductInfo p : r.products) types.add(p.type);
        assertEquals(Arrays.asList(ProductType.INAPP, ProductType.SUBS, ProductType.INAPP), types);
        assertEquals(1, r.products.get(0).oneTimeOffers.size());
        SubscriptionOffer o = r.products.get(1).subscriptionOffers.get(0);
        List<RecurrenceMode> modes = new ArrayList<>();
        for (PricingPhase p : o.phases) modes.add(p.recurrence);
        assertEquals(Arrays.asList(RecurrenceMode.INFINITE_RECURRING, RecurrenceMode.FINITE_RECURRING, RecurrenceMode.NON_RECURRING), modes);
        assertNull(o.installments);
    }

    @Test
    public void notifiesTheSinkOnceWhileTheFlagIsPending() {
        PurchaseFlag flag = new PurchaseFlag();
        PurchaseSink sink = new PurchaseSink();
        FlagValue first = new FlagValue(true);
        new WrappedTask(flag, 0, sink).notifyOnce(first);
        new WrappedTask(flag, 0, sink).notifyOnce(new FlagValue(false));
        assertEquals(Arrays.asList(first), sink.delivered);
        assertFalse(flag.pending.get());
    }
}
