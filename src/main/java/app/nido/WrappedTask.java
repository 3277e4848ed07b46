/*
 * Serves as one callback object for several unrelated interfaces, with owner and extra cast to
 * whatever the invoked method or kind expects. execute deletes stored events by id (kind 7) or
 * records dropped-event counts per log source. apply loads a page of stored events across
 * priorities and attaches their metadata. create builds a user-agent value from the Android
 * context (kind 2) or runs a delegate factory inside a trace section. The remaining methods
 * deliver a purchase flag once, convert billing product details into the app's product models,
 * finish an intent when a task completes and drop a pending request key.
 */
package app.nido;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Trace;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseCommonRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import billing.BillingClient;
import billing.BillingConfig;
import billing.Installments;
import billing.PriceInfo;
import billing.PricingPhase;
import billing.ProductInfo;
import billing.ProductQueryResult;
import billing.ProductType;
import billing.RecurrenceMode;
import billing.ResponseStatus;
import billing.ResultSender;
import billing.SubscriptionOffer;
import billing.UnfetchedProduct;
import builder.ContextBuilder;
import components.Delegate;
import components.InstanceFactory;
import container.ExecutionEnv;
import flags.FlagValue;
import flags.PurchaseFlag;
import guard.GuardedAction;
import metrics.DropReason;
import priority.Priority;
import sinks.PurchaseSink;
import store.EventMetadata;
import store.EventSink;
import store.EventStore;
import store.RetryPolicy;
import store.StoreFunction;
import store.StoredEvent;
import transport.EventPayload;
import transport.TransportContext;
import useragent.UserAgentInfo;
import work.StoreHolder;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

/**
 * Only execute and create branch on kind; apply, notifyOnce, onProductDetails, onComplete and then
 * ignore it and rely solely on the stored objects.
 */
public final class WrappedTask implements OnCompleteListener, Continuation, InstanceFactory, GuardedAction, StoreFunction {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public WrappedTask(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    /**
     * Kind 7 treats extra as an iterable of event ids to delete; every other kind treats it as a
     * map from log source to dropped count. Both paths return null.
     */
    @Override
    public final Object execute() {
        switch (this.kind) {
            case 7: {
                StoreHolder holder = (StoreHolder)this.owner;
                Iterable ids = (Iterable)this.extra;
                EventStore store = holder.store;
                store.getClass();
                // Nothing runs for an empty id collection, so no statement is compiled; otherwise
                // all listed rows go in one DELETE.
                if (ids.iterator().hasNext()) {
                    String query = "DELETE FROM events WHERE _id in " + EventStore.toIdList(ids);
                    SQLiteDatabase db = store.getDatabase();
                    SQLiteStatement statement = db.compileStatement(query);
                    statement.execute();
                }
                return null;
            }
            default: {
                StoreHolder holder = (StoreHolder)this.owner;
                HashMap counts = (HashMap)this.extra;
                // Each entry maps a log source name to the number of events dropped from it,
                // recorded with reason INVALID_PAYLOD.
                for (Map.Entry entry : (Set<Map.Entry>)counts.entrySet()) {
                    EventSink sink = holder.sink;
                    int count = (Integer)entry.getValue();
                    String logSource = (String)entry.getKey();
                    ((EventStore) sink).recordDrop(count, DropReason.INVALID_PAYLOD, logSource);
                }
                return null;
            }
        }
    }

    /**
     * Returns a mutable list of stored events, first those at the context's priority, then those
     * of the other priorities in Priority.values() order, each carrying its metadata rows.
     */
    @Override
    public final Object apply(Object o) {
        EventStore store = (EventStore)this.owner;
        TransportContext context = (TransportContext)this.extra;
        SQLiteDatabase db = (SQLiteDatabase)o;
        RetryPolicy policy = store.policy;
        // The first query takes up to pageSize events at the context's own priority, and the loop
        // below fills whatever room is left.
        List events = store.loadEvents(db, context, policy.pageSize);
        // fill the page with events of the other priorities
        for (Priority subPriority : Priority.values()) {
            if (subPriority != context.priority) {
                // Other priorities get only the room left: with pageSize 200 and 150 events
                // loaded, the next priority is asked for at most 50, and once the page is full the
                // loop stops.
                int remaining = policy.pageSize - events.size();
                if (remaining <= 0) break;
                // Each sub-context copies the backend name and extras, so it differs from the
                // original only in priority.
                ContextBuilder ctxBuilder = TransportContext.builder();
                ctxBuilder.setBackendName(context.backendName);
                if (subPriority == null) {
                    throw new NullPointerException("Null priority");
                }
                ctxBuilder.priority = subPriority;
                ctxBuilder.extras = context.extras;
                TransportContext subContext = ctxBuilder.build();
                List subEvents = store.loadEvents(db, subContext, remaining);
                events.addAll(subEvents);
            }
        }
        HashMap metadataMap = new HashMap();
        // Builds a filter listing every loaded id, such as event_id IN (4,7,9) for three events,
        // with commas only between ids.
        StringBuilder ids = new StringBuilder("event_id IN (");
        int j = 0;
        while (true) {
            if (j >= events.size()) {
                break;
            }
            ids.append(((StoredEvent)events.get(j)).id);
            if (j < events.size() - 1) {
                ids.append(',');
            }
            ++j;
        }
        ids.append(')');
        Cursor cursor = db.query("event_metadata", new String[] {"event_id", "name", "value"}, ids.toString(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Metadata rows are grouped into one set per event id, created on the first row
                // seen for that id.
                Set fields = (Set)metadataMap.get(eventId);
                if (fields == null) {
                    fields = new HashSet();
                    metadataMap.put(eventId, fields);
                }
                fields.add(new EventMetadata(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        ListIterator iterator = events.listIterator();
        while (iterator.hasNext()) {
            StoredEvent stored = (StoredEvent)iterator.next();
            long eventId = stored.id;
            // Events without metadata rows stay untouched; the others are rebuilt with their
            // metadata added and replaced in place, so list order, ids and contexts are kept.
            if (!metadataMap.containsKey(eventId)) continue;
            ExecutionEnv envBuilder = stored.event.toBuilder();
            Set<EventMetadata> metaSet = (Set<EventMetadata>)metadataMap.get(eventId);
            for (EventMetadata meta : metaSet) {
                envBuilder.addMetadata(meta.name, meta.value);
            }
            TransportContext transportContext = stored.context;
            EventPayload payload = envBuilder.build();
            StoredEvent updated = new StoredEvent(eventId, transportContext, payload);
            iterator.set(updated);
        }
        return events;
    }

    /**
     * Kind 2 pairs the stored name with a value read from the container's Context, chosen by the
     * TargetInfo's own kind; every other kind runs the delegate's factory against the same
     * container.
     */
    @Override
    public final Object create(ExecutionEnv container) {
        switch (this.kind) {
            case 2: {
                String name = (String)this.owner;
                TargetInfo target = (TargetInfo)this.extra;
                Context ctx = (Context)container.get(Context.class);
                String value;
                switch (target.kind) {
                    // Target kind 11 yields the target SDK level and 12 the minimum SDK level,
                    // each as a decimal string, or an empty string when the application info is
                    // null.
                    case 11: {
                        ApplicationInfo info = ctx.getApplicationInfo();
                        value = info != null ? String.valueOf(info.targetSdkVersion) : "";
                        break;
                    }
                    case 12: {
                        ApplicationInfo info = ctx.getApplicationInfo();
                        value = info != null ? String.valueOf(info.minSdkVersion) : "";
                        break;
                    }
                    // Form factors are checked in order television, watch, automotive, then
                    // embedded only on API 26 or later; a device with none of them gets an empty
                    // string, and one reporting several gets the first match.
                    case 13: {
                        value = "";
                        int sdk = Build.VERSION.SDK_INT;
                        if (ctx.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            value = "tv";
                        } else if (ctx.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            value = "watch";
                        } else if (ctx.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            value = "auto";
                        } else if (sdk >= Build.VERSION_CODES.O) {
                            if (ctx.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                                value = "embedded";
                            }
                        }
                        break;
                    }
                    default: {
                        // Every other target kind reports the installer package name, passed
                        // through safeValue, or an empty string when no installer is recorded.
                        String installer = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
                        value = installer != null ? FirebaseCommonRegistrar.safeValue(installer) : "";
                        break;
                    }
                }
                return new UserAgentInfo(name, value);
            }
            default: {
                String name = (String)this.owner;
                Delegate delegate = (Delegate)this.extra;
                try {
                    // The trace section is named after the component and ended in finally, so
                    // begin and end stay paired on this thread even when the factory throws.
                    Trace.beginSection(name);
                    return delegate.factory.create(container);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    public final void notifyOnce(FlagValue value) {
        PurchaseFlag flag = (PurchaseFlag)this.owner;
        PurchaseSink sink = (PurchaseSink)this.extra;
        // compareAndSet lets only the call that flips pending from true to false deliver;
        // concurrent or later calls that find it false send nothing.
        if (flag.pending.compareAndSet(true, false)) {
            sink.deliver(value);
        }
    }

    public final void onProductDetails(BillingResult result, QueryProductDetailsResult query) {
        BillingClient client = (BillingClient)this.owner;
        BillingConfig config = (BillingConfig)this.extra;
        client.getClass();
        // Every returned detail is cached by product id before conversion, replacing any earlier
        // entry with the same id.
        List detailsList = query.getProductDetailsList();
        if (detailsList != null) {
            for (ProductDetails detail : (List<ProductDetails>)detailsList) {
                client.productCache.put(detail.getProductId(), detail);
            }
        }
        ResponseStatus status = ResponseStatus.from(result);
        EmptyList empty = EmptyList.INSTANCE;
        List products;
        if (detailsList != null) {
            ArrayList productList = new ArrayList(CollectionsKt.collectionSizeOrDefault(detailsList, 10));
            products = productList;
            for (ProductDetails detail : (List<ProductDetails>)detailsList) {
                Intrinsics.checkNotNullParameter(detail, "detail");
                String description = detail.getDescription();
                Intrinsics.checkNotNullExpressionValue(description, "getDescription(...)");
                String productName = detail.getName();
                Intrinsics.checkNotNullExpressionValue(productName, "getName(...)");
                String productId = detail.getProductId();
                Intrinsics.checkNotNullExpressionValue(productId, "getProductId(...)");
                String productType = detail.getProductType();
                Intrinsics.checkNotNullExpressionValue(productType, "getProductType(...)");
                // Product type "subs" maps to SUBS; "inapp" and any unrecognized type map to
                // INAPP.
                ProductType type = productType.equals("inapp") ? ProductType.INAPP : (productType.equals("subs") ? ProductType.SUBS : ProductType.INAPP);
                String title = detail.getTitle();
                Intrinsics.checkNotNullExpressionValue(title, "getTitle(...)");
                ProductDetails.OneTimePurchaseOfferDetails offer = detail.getOneTimePurchaseOfferDetails();
                // price stays null when the product has no single one-time purchase offer.
                PriceInfo price = null;
                if (offer != null) {
                    long priceMicros = offer.getPriceAmountMicros();
                    String formatted = offer.getFormattedPrice();
                    Intrinsics.checkNotNullExpressionValue(formatted, "getFormattedPrice(...)");
                    String currency = offer.getPriceCurrencyCode();
                    Intrinsics.checkNotNullExpressionValue(currency, "getPriceCurrencyCode(...)");
                    price = new PriceInfo(priceMicros, formatted, currency);
                }
                List offers = detail.getOneTimePurchaseOfferDetailsList();
                ArrayList offerPrices = null;
                // offerPrices stays null, not empty, when the product has no one-time offer list.
                // The same holds for subscriptions below.
                if (offers != null) {
                    offerPrices = new ArrayList();
                    int size = offers.size();
                    for (int i = 0; i < size; ++i) {
                        Object o = offers.get(i);
                        ProductDetails.OneTimePurchaseOfferDetails item = (ProductDetails.OneTimePurchaseOfferDetails)o;
                        PriceInfo itemPrice = null;
                        // Null entries are dropped, so offerPrices can be shorter than offers.
                        if (item != null) {
                            long priceMicros2 = item.getPriceAmountMicros();
                            String formatted2 = item.getFormattedPrice();
                            Intrinsics.checkNotNullExpressionValue(formatted2, "getFormattedPrice(...)");
                            String currency2 = item.getPriceCurrencyCode();
                            Intrinsics.checkNotNullExpressionValue(currency2, "getPriceCurrencyCode(...)");
                            itemPrice = new PriceInfo(priceMicros2, formatted2, currency2);
                        }
                        if (itemPrice != null) {
                            offerPrices.add(itemPrice);
                        }
                    }
                }
                List subscriptionOffers = detail.getSubscriptionOfferDetails();
                ArrayList subscriptions = null;
                if (subscriptionOffers != null) {
                    subscriptions = new ArrayList(CollectionsKt.collectionSizeOrDefault(subscriptionOffers, 10));
                    for (ProductDetails.SubscriptionOfferDetails offerDetails : (List<ProductDetails.SubscriptionOfferDetails>)subscriptionOffers) {
                        Intrinsics.checkNotNullParameter(offerDetails, "subscriptionOfferDetails");
                        String basePlanId = offerDetails.getBasePlanId();
                        Intrinsics.checkNotNullExpressionValue(basePlanId, "getBasePlanId(...)");
                        String offerId = offerDetails.getOfferId();
                        String offerToken = offerDetails.getOfferToken();
                        Intrinsics.checkNotNullExpressionValue(offerToken, "getOfferToken(...)");
                        List tags = offerDetails.getOfferTags();
                        Intrinsics.checkNotNullExpressionValue(tags, "getOfferTags(...)");
                        ProductDetails.PricingPhases phases = offerDetails.getPricingPhases();
                        Intrinsics.checkNotNullExpressionValue(phases, "getPricingPhases(...)");
                        List phaseList = phases.getPricingPhaseList();
                        Intrinsics.checkNotNullExpressionValue(phaseList, "getPricingPhaseList(...)");
                        // Phases keep the order of the billing library's phase list, one
                        // PricingPhase per entry.
                        ArrayList phaseInfos = new ArrayList(CollectionsKt.collectionSizeOrDefault(phaseList, 10));
                        int size = phaseList.size();
                        for (int j = 0; j < size; ++j) {
                            Object item = phaseList.get(j);
                            ProductDetails.PricingPhase pricingPhase = (ProductDetails.PricingPhase)item;
                            Intrinsics.checkNotNull(pricingPhase);
                            long priceMicros = pricingPhase.getPriceAmountMicros();
                            int mode = pricingPhase.getRecurrenceMode();
                            // Recurrence mode 1 maps to INFINITE_RECURRING and 2 to
                            // FINITE_RECURRING; every other value becomes NON_RECURRING.
                            RecurrenceMode recurrence = mode != 1 ? (mode != 2 ? RecurrenceMode.NON_RECURRING : RecurrenceMode.FINITE_RECURRING) : RecurrenceMode.INFINITE_RECURRING;
                            long billingCycle = pricingPhase.getBillingCycleCount();
                            String billingPeriod = pricingPhase.getBillingPeriod();
                            Intrinsics.checkNotNullExpressionValue(billingPeriod, "getBillingPeriod(...)");
                            String formattedPrice = pricingPhase.getFormattedPrice();
                            Intrinsics.checkNotNullExpressionValue(formattedPrice, "getFormattedPrice(...)");
                            String currency = pricingPhase.getPriceCurrencyCode();
                            Intrinsics.checkNotNullExpressionValue(currency, "getPriceCurrencyCode(...)");
                            PricingPhase subPhase = new PricingPhase(priceMicros, recurrence, billingCycle, billingPeriod, formattedPrice, currency);
                            phaseInfos.add(subPhase);
                        }
                        ProductDetails.InstallmentPlanDetails plan = offerDetails.getInstallmentPlanDetails();
                        // installments stays null for offers without an installment plan.
                        Installments installments = null;
                        if (plan != null) {
                            long commitments = plan.getInstallmentPlanCommitmentPaymentsCount();
                            int count = plan.getSubsequentInstallmentPlanCommitmentPaymentsCount();
                            installments = new Installments(commitments, count);
                        }
                        SubscriptionOffer subscription = new SubscriptionOffer(basePlanId, offerId, offerToken, tags, phaseInfos, installments);
                        subscriptions.add(subscription);
                    }
                }
                ProductInfo productInfo = new ProductInfo(description, productName, productId, type, title, price, offerPrices, subscriptions);
                productList.add(productInfo);
            }
        } else {
            // A null details list yields an empty product list rather than null; the unfetched
            // list below is handled the same way.
            products = empty;
        }
        // Each product the query could not fetch becomes an UnfetchedProduct carrying only its id.
        List list = query.getUnfetchedProductList();
        List unfetched;
        if (list != null) {
            ArrayList unfetchedList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
            unfetched = unfetchedList;
            for (com.android.billingclient.api.UnfetchedProduct unfetchedProduct : (List<com.android.billingclient.api.UnfetchedProduct>)list) {
                Intrinsics.checkNotNullParameter(unfetchedProduct, "unfetchedProduct");
                String id = unfetchedProduct.getProductId();
                Intrinsics.checkNotNullExpressionValue(id, "getProductId(...)");
                unfetchedList.add(new UnfetchedProduct(id));
            }
        } else {
            unfetched = empty;
        }
        // The response status, converted products and unfetched ids are bundled into one result
        // and sent with the config held in extra.
        ProductQueryResult product = new ProductQueryResult(status, products, unfetched);
        ResultSender.send(product, config);
    }

    /**
     * Runs on any completion of the task, whether success, failure or cancellation, and hands the
     * intent to the worker's finishIntent without inspecting the result.
     */
    @Override
    public final void onComplete(Task task) {
        IntentWorker worker = (IntentWorker)this.owner;
        Intent intent = (Intent)this.extra;
        worker.finishIntent(intent);
    }

    @Override
    public final Object then(Task task) {
        PendingRequests pending = (PendingRequests)this.owner;
        String key = (String)this.extra;
        // The removal holds the monitor of pending itself, so it is serialized with any other code
        // that synchronizes on that object.
        synchronized (pending) {
            pending.requests.remove(key);
        }
        // The task is returned unchanged, so the removal does not alter the result passed along
        // the chain.
        return task;
    }
}
