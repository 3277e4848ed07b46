/*
 * Turns an AppUpdateInfo into a state map for a Flutter method call and replies once on the stored
 * result. Availability 3 maps to in_progress, 2 with a pending intent to available, and 1 to
 * current. Every other case, including 2 without an intent, maps to unavailable. The reply starts
 * from a copy of the caller's extras and then adds state and latestBuild, so these two keys
 * replace any entries of the same name.
 */
package app.bridge;

import android.app.PendingIntent;

import com.google.android.play.core.appupdate.AppUpdateInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import io.flutter.plugin.common.MethodChannel;

public final class UpdateStatusMapper implements Function1 {
    /**
     * Held as Object but copied as a Map below; the constructor takes only a Map, so the cast
     * holds.
     */
    public final Object extras;
    public final MethodChannel.Result callback;

    public UpdateStatusMapper(MethodChannel.Result callback, Map extras) {
        this.callback = callback;
        this.extras = extras;
    }

    @Override
    public final Object invoke(Object obj) {
        AppUpdateInfo updateInfo = (AppUpdateInfo) obj;

        int status = updateInfo.updateAvailability;

        String state;
        if (status == 3) state = "in_progress";
        else if (status == 2) {
            // Update options validation; both required properties are always set.
            byte properties = (byte) ((byte) 1 | 2);
            if (properties != 3) {
                StringBuilder builder = new StringBuilder();
                if ((properties & 1) == 0) {
                    builder.append(" appUpdateType");
                }
                if ((properties & 2) == 0) {
                    builder.append(" allowAssetPackDeletion");
                }
                throw new IllegalStateException("Missing required properties:".concat(builder.toString()));
            }
            PendingIntent pendingIntent = updateInfo.pendingIntent;
            if (pendingIntent != null)
                state = "available";
            else state = status == 1 ? "current" : "unavailable";

        } else state = status == 1 ? "current" : "unavailable";

        Pair[] entries = new Pair[2];
        entries[0] = new Pair("state", state);
        Integer latestBuild = updateInfo.availableVersionCode;
        entries[1] = new Pair("latestBuild", latestBuild);

        Map map = MapsKt.mapOf(entries);

        // A new LinkedHashMap leaves the caller's map unchanged and keeps the order of extras,
        // with any new keys added after them.
        Map mutable = new LinkedHashMap<>((Map) extras);
        mutable.putAll(map);
        callback.success(mutable);
        return Unit.INSTANCE;
    }
}
