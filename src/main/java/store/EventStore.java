/*
 * Keeps events in SQLite until they are sent. persist writes an events row plus its metadata rows,
 * inside the transaction that runGuarded opens when DispatchAction runs through the dispatcher's
 * guard. loadEvents reads one page of events back for an exact context, and recordDrop keeps one
 * running counter per log source and reason. onUpgrade discards every table and rebuilds the
 * schema through onCreate.
 */
package store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import guard.Guard;
import guard.GuardedAction;
import metrics.DropReason;
import transport.EventPayload;
import transport.TransportContext;

/**
 * SQLite store of events waiting to be sent, their metadata and counts of dropped events.
 * Priority and drop reason are stored by ordinal; extras are stored as Base64 text so that they
 * can be matched with a bound parameter.
 */
public final class EventStore extends SQLiteOpenHelper implements Guard, EventSink {
    public static final String DB_NAME = "nido_events.db";
    /**
     * Raising this makes onUpgrade drop and recreate every table, losing stored events and drop
     * counts.
     */
    public static final int DB_VERSION = 1;

    public final RetryPolicy policy;

    public EventStore(Context context, RetryPolicy policy) {
        super(context, DB_NAME, null, DB_VERSION);
        this.policy = policy;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // needed for metadata rows to go with their event on delete
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so ordering by _id gives insertion order, which loadEvents
        // relies on.
        db.execSQL("CREATE TABLE events ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "backend_name TEXT NOT NULL, "
                + "priority INTEGER NOT NULL, "
                + "extras TEXT, "
                + "transport_name TEXT NOT NULL, "
                + "payload BLOB NOT NULL)");
        // Each metadata row points at its event, and ON DELETE CASCADE removes the rows with it
        // once onConfigure has enabled foreign keys.
        db.execSQL("CREATE TABLE event_metadata ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "event_id INTEGER NOT NULL REFERENCES events(_id) ON DELETE CASCADE, "
                + "name TEXT NOT NULL, "
                + "value TEXT NOT NULL)");
        // The composite key allows one row per source and reason, which recordDrop updates in
        // place.
        db.execSQL("CREATE TABLE log_event_dropped ("
                + "log_source TEXT NOT NULL, "
                + "reason INTEGER NOT NULL, "
                + "events_dropped_count INTEGER NOT NULL, "
                + "PRIMARY KEY (log_source, reason))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Metadata goes first because its rows reference events.
        db.execSQL("DROP TABLE IF EXISTS event_metadata");
        db.execSQL("DROP TABLE IF EXISTS events");
        db.execSQL("DROP TABLE IF EXISTS log_event_dropped");
        onCreate(db);
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /** Runs action.execute() inside one transaction and returns its result. */
    public Object runGuarded(GuardedAction action) {
        SQLiteDatabase db = getDatabase();
        // If execute throws, setTransactionSuccessful is skipped, endTransaction rolls everything
        // back, and the exception reaches the caller.
        db.beginTransaction();
        try {
            Object result = action.execute();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the event under the context, with one event_metadata row per entry, in the caller's transaction (DispatchAction runs inside runGuarded). */
    public void persist(TransportContext context, EventPayload event) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("backend_name", context.backendName);
        // context.priority must be non-null; it is stored as its ordinal, so VERY_LOW becomes 1.
        values.put("priority", context.priority.ordinal());
        // Null extras stay SQL NULL, which loadEvents matches with IS NULL.
        values.put("extras", encodeExtras(context.extras));
        values.put("transport_name", event.transportName);
        values.put("payload", event.payload);
        // insertOrThrow raises on failure, so the surrounding transaction rolls back instead of
        // keeping a partial event; the returned row id links the metadata rows.
        long id = db.insertOrThrow("events", null, values);
        // An empty metadata map writes no metadata rows.
        for (Map.Entry<String, String> entry : event.metadata.entrySet()) {
            ContentValues meta = new ContentValues();
            meta.put("event_id", id);
            meta.put("name", entry.getKey());
            meta.put("value", entry.getValue());
            db.insertOrThrow("event_metadata", null, meta);
        }
    }

    /**
     * Returns up to limit events stored under exactly this backend, priority and extras, oldest
     * first. Their metadata is not read here, so each event has an empty metadata map.
     */
    public List<StoredEvent> loadEvents(SQLiteDatabase db, TransportContext context, int limit) {
        String extras = encodeExtras(context.extras);
        // "extras = ?" never matches NULL in SQL, so the null case needs IS NULL and one argument
        // fewer. For example, backend "b" with VERY_LOW and no extras gives "backend_name = ? AND
        // priority = ? AND extras IS NULL" with args {"b", "1"}.
        String selection = "backend_name = ? AND priority = ? AND " + (extras == null ? "extras IS NULL" : "extras = ?");
        String[] args = extras == null
                ? new String[] {context.backendName, String.valueOf(context.priority.ordinal())}
                : new String[] {context.backendName, String.valueOf(context.priority.ordinal()), extras};
        List<StoredEvent> events = new ArrayList<>();
        // Sorted by _id ascending and capped at limit, so the oldest matching events come first.
        Cursor cursor = db.query("events", new String[] {"_id", "transport_name", "payload"}, selection, args, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                EventPayload event = new EventPayload(cursor.getString(1), cursor.getBlob(2), Collections.emptyMap());
                // Every result carries the context passed in, since rows were matched on exactly
                // that context.
                events.add(new StoredEvent(cursor.getLong(0), context, event));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /** Adds count to the drop count of logSource and reason, creating the row if needed. */
    public void recordDrop(int count, DropReason reason, String logSource) {
        // The update and the fallback insert run in one transaction, so they are applied together.
        runGuarded(() -> {
            SQLiteDatabase db = getDatabase();
            try (SQLiteStatement update = db.compileStatement("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?")) {
                update.bindLong(1, count);
                update.bindString(2, logSource);
                update.bindLong(3, reason.ordinal());
                // The first drop of 3 for source "s" finds no row and inserts 3; a later drop of 2
                // updates that row to 5.
                if (update.executeUpdateDelete() > 0) {
                    return null;
                }
            }
            try (SQLiteStatement insert = db.compileStatement("INSERT INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, ?)")) {
                insert.bindString(1, logSource);
                insert.bindLong(2, reason.ordinal());
                insert.bindLong(3, count);
                insert.executeInsert();
            }
            return null;
        });
    }

    /** Formats ids as an SQL list, e.g. 1, 2 and 3 give "(1,2,3)". */
    public static String toIdList(Iterable<?> ids) {
        StringBuilder list = new StringBuilder("(");
        for (Object id : ids) {
            // A length above 1 means an id already follows "(", so commas go only between ids; no
            // ids gives "()".
            if (list.length() > 1) {
                list.append(',');
            }
            // Each id is appended as its toString text, without quotes.
            list.append(id);
        }
        return list.append(')').toString();
    }

    private static String encodeExtras(byte[] extras) {
        // NO_WRAP keeps the text on one line, so equal bytes always give equal text for the bound
        // comparison.
        return extras == null ? null : Base64.encodeToString(extras, Base64.NO_WRAP);
    }
}
