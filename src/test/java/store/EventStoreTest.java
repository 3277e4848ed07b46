/*
 * Robolectric tests of the event store and of the dispatcher that fills it. Each test starts from
 * seven events sent through BackgroundTask: c1 on backend c, and on backend b x1 with extras X,
 * plus d1, v1 to v3 and h1 at mixed priorities. Pages are read by WrappedTask.apply on the store's
 * database, and rows are counted straight from its tables. execute runs a store task picked by a
 * kind number.
 */
package store;

import static org.junit.Assert.assertEquals;
import static priority.Priority.*;

import android.database.DatabaseUtils;
import app.nido.BackgroundTask;
import app.nido.WrappedTask;
import java.util.*;
import java.util.logging.*;
import metrics.DropReason;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import priority.Priority;
import remote.RemoteBackend;
import scheduling.EventDispatcher;
import transport.*;
import work.StoreHolder;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    private static final byte[] X = {1};
    private EventStore store;
    private EventDispatcher dispatcher;

    @Before
    public void schedule() {
        store = new EventStore(RuntimeEnvironment.getApplication(), new RetryPolicy(3));
        dispatcher = new EventDispatcher(Map.of("b", new RemoteBackend("u:b"), "c", new RemoteBackend("u:c")), store);
        // Send order matters: events of one priority are expected back in the order they were
        // sent, v1, v2, v3.
        send("c", DEFAULT, null, "c1");
        send("b", VERY_LOW, X, "x1");
        send("b", DEFAULT, null, "d1");
        for (String n : List.of("v1", "v2", "v3")) send("b", VERY_LOW, null, n);
        send("b", HIGHEST, null, "h1");
    }

    @After
    public void close() {
        store.close();
    }

    private void send(String backend, Priority p, byte[] extras, String name) {
        // The payload and the single metadata entry both carry the name, so each stored part can
        // be matched to its event.
        EventPayload e = new EventPayload(name, name.getBytes(), Map.of("k", name));
        new BackgroundTask(dispatcher, new TransportContext(backend, p, extras), null, e).run();
    }

    @SuppressWarnings("unchecked")
    private List<StoredEvent> page(String backend, Priority p, byte[] extras) {
        // apply returns an untyped result, hence the cast; the expected pages show that a page
        // holds at most three events.
        return (List<StoredEvent>) new WrappedTask(store, 0, new TransportContext(backend, p, extras)).apply(store.getDatabase());
    }

    private static String names(List<StoredEvent> page) {
        StringJoiner s = new StringJoiner(" ");
        for (StoredEvent e : page) s.add(e.event.transportName);
        return s.toString();
    }

    private String names(String backend, Priority p, byte[] extras) {
        return names(page(backend, p, extras));
    }

    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(store.getDatabase(), table);
    }

    /**
     * In these tests kind 7 deletes the listed event ids and kind 0 records drop counts, as their
     * assertions show.
     */
    private void execute(int kind, Object extra) {
        new WrappedTask(new StoreHolder(store, store), kind, extra).execute();
    }

    @Test
    public void schedulesDecoratedThroughRegisteredBackendOnly() {
        List<String> warnings = new ArrayList<>();
        Handler h = new Handler() {
            public void publish(LogRecord r) { warnings.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        EventDispatcher.LOGGER.addHandler(h);
        // An unregistered backend is only logged: the row count stays at seven.
        send("z", DEFAULT, null, "z1");
        EventDispatcher.LOGGER.removeHandler(h);
        assertEquals(List.of("Transport backend 'z' is not registered"), warnings);
        assertEquals(7, rows("events"));
        StoredEvent c1 = page("c", DEFAULT, null).get(0);
        assertEquals("c1", new String(c1.event.payload));
        // The dispatcher adds the backend's endpoint to the event's own metadata.
        assertEquals(Map.of("k", "c1", "endpoint", "u:c"), c1.event.metadata);
    }

    @Test
    public void loadsRequestedPriorityThenTopsUpWithMetadata() {
        List<StoredEvent> page = page("b", HIGHEST, null);
        assertEquals("h1 d1 v1", names(page)); // top-up in enum order, up to the page size
        // A topped-up event keeps its own stored priority and metadata, not the requested
        // priority.
        assertEquals(DEFAULT, page.get(1).context.priority);
        assertEquals(Map.of("k", "d1", "endpoint", "u:b"), page.get(1).event.metadata);
    }

    @Test
    public void pageRules() {
        assertEquals("d1 v1 v2", names("b", DEFAULT, null)); // VERY_LOW tops up before HIGHEST
        assertEquals("v1 v2 v3", names("b", VERY_LOW, null)); // filled by the requested priority alone
        assertEquals("x1", names("b", VERY_LOW, X)); // other extras left out
        assertEquals("c1", names("c", HIGHEST, null)); // other backend left out
        // Persisting straight to the store adds no endpoint, so an event with no metadata reads
        // back as an empty map, not null.
        store.persist(new TransportContext("n", DEFAULT, null), new EventPayload("n1", X, Map.of()));
        assertEquals(Map.of(), page("n", DEFAULT, null).get(0).event.metadata);
    }

    @Test
    public void deletesListedEventsWithTheirMetadata() {
        List<StoredEvent> page = page("b", HIGHEST, null);
        execute(7, List.of());
        assertEquals(7, rows("events"));
        execute(7, List.of(page.get(0).id, page.get(1).id));
        assertEquals("v1 v2 v3", names("b", HIGHEST, null));
        // With h1 and d1 gone, 10 metadata rows remain: the k and endpoint entries of the five
        // events left. So the metadata of deleted events goes with them.
        assertEquals(5, rows("events"));
        assertEquals(10, rows("event_metadata"));
    }

    @Test
    public void recordsOneDropPerLogSource() {
        execute(0, new HashMap<>(Map.of("d1", 2, "v1", 5)));
        // The reason is stored as the enum's ordinal.
        int r = DropReason.INVALID_PAYLOD.ordinal();
        // The subquery sorts by log_source, so the rows are joined as d1 then v1, each with its
        // reason and count.
        assertEquals("d1 " + r + " 2,v1 " + r + " 5", DatabaseUtils.stringForQuery(store.getDatabase(),
                "SELECT group_concat(log_source || ' ' || reason || ' ' || events_dropped_count) "
                        + "FROM (SELECT * FROM log_event_dropped ORDER BY log_source)", null));
    }
}
