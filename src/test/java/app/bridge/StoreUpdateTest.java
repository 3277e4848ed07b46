/*
 * Runs the store update path of the app channel, where the activity's update manager is an
 * AppUpdateManager whose info and failure fields each test sets. The Dart handler records each
 * call as method=arguments and never answers, so later update outcomes are read from that list.
 * checkUpdate answers at once with the store state; startUpdate answers success and reports
 * failure, acceptance or cancellation through updateStatus calls, the last two coming from
 * onActivityResult with updateRequestCode. A last test covers reportFullyDrawn.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.UpdateComponentHolder;
import com.iconnectec.nido.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.Reply;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Store updates on nido/app (repository updates off) and reportFullyDrawn. */
@RunWith(RobolectricTestRunner.class)
public class StoreUpdateTest {
    private MainActivity activity;
    private AppUpdateManager store;
    /**
     * Every call sent toward Dart, in order.
     */
    private final List<Object> statuses = new ArrayList<>();
    private PendingIntent flow;

    @Before
    public void start() {
        // The shared update component outlives activities: each test starts with a new one.
        UpdateComponentHolder.component = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.channel("nido/app").dart = (call, result) -> statuses.add(call.method + "=" + call.arguments);
        // The manager held by the activity; checksTheStore expects this same instance back after a
        // check.
        store = (AppUpdateManager) activity.updateManager.getValue();
        // The flow intent given to AppUpdateInfo; cases that pass null cover the missing-flow
        // branches.
        flow = PendingIntent.getActivity(activity, 0, new Intent("store.flow"), PendingIntent.FLAG_IMMUTABLE);
    }

    private Map<?, ?> check(AppUpdateInfo info) {
        store.info = info;
        // Store replies arrive without idling the looper, so the outcome is checked right away.
        Reply reply = activity.channel("nido/app").send("checkUpdate", null);
        assertEquals(reply.toString(), "success", reply.outcome);
        return (Map<?, ?>) reply.value;
    }

    @Test
    public void checksTheStore() {
        // Build 702 with 2 and a flow is reported as available, next to the store source and the
        // app's own version 0.7.1 and build 701.
        Map<?, ?> reply = check(new AppUpdateInfo(702, 2, flow));
        assertEquals("com.iconnectec.nido", reply.get("bundle"));
        assertEquals("android", reply.get("platform"));
        assertEquals("play", reply.get("source"));
        assertEquals("0.7.1", reply.get("version"));
        assertEquals(701L, reply.get("build"));
        assertEquals("available", reply.get("state"));
        assertEquals(702, reply.get("latestBuild"));
        assertSame(store, activity.updateManager.getValue());
    }

    @Test
    public void storeStates() {
        // The manager's default info is reported as current.
        assertEquals("current", check(store.info).get("state"));
        // Traced from these checks: 3 without a flow is in_progress, while 2 without a flow and a
        // null build with 0 are both unavailable.
        assertEquals("in_progress", check(new AppUpdateInfo(702, 3, null)).get("state"));
        assertEquals("unavailable", check(new AppUpdateInfo(702, 2, null)).get("state"));
        assertEquals("unavailable", check(new AppUpdateInfo(null, 0, null)).get("state"));
        // A failing manager turns checkUpdate into a store_update error rather than a state.
        store.failure = new IllegalStateException("offline");
        assertEquals("store_update", activity.channel("nido/app").send("checkUpdate", null).code);
    }

    private void startUpdate(AppUpdateInfo info, boolean immediate) {
        store.info = info;
        Reply reply = activity.channel("nido/app").send("startUpdate", DocumentsTest.args("immediate", immediate));
        assertEquals("success", reply.outcome);
    }

    @Test
    public void startsTheStoreFlowOncePerInfo() {
        AppUpdateInfo info = new AppUpdateInfo(702, 2, flow);
        startUpdate(info, false);
        // The flow is launched as an intent sender for a result with updateRequestCode, and the
        // info is marked started.
        assertEquals(activity.updateRequestCode, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertTrue(info.updateFlowStarted);
        // The same info is not launched a second time; that start reports updateStatus=failed.
        startUpdate(info, false);
        assertEquals(List.of("updateStatus=failed"), statuses);

        // RESULT_OK on that request code reports accepted.
        shadowOf(activity).callOnActivityResult(activity.updateRequestCode, Activity.RESULT_OK, null);
        assertEquals("updateStatus=accepted", statuses.get(1));
    }

    @Test
    public void storeFlowBranches() {
        // Immediate with 3 and a flow launches; each later case reports failed: immediate with 2,
        // no flow for 2 or 3, 1 with a flow, and a failing manager.
        startUpdate(new AppUpdateInfo(702, 3, flow), true);
        assertEquals(activity.updateRequestCode, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        startUpdate(new AppUpdateInfo(702, 2, flow), true);
        startUpdate(new AppUpdateInfo(702, 2, null), false);
        startUpdate(new AppUpdateInfo(702, 3, null), false);
        startUpdate(new AppUpdateInfo(702, 1, flow), false);
        store.failure = new IllegalStateException("offline");
        startUpdate(new AppUpdateInfo(702, 2, flow), false);
        assertEquals(List.of("updateStatus=failed", "updateStatus=failed", "updateStatus=failed", "updateStatus=failed",
                "updateStatus=failed"), statuses);
        shadowOf(activity).callOnActivityResult(activity.updateRequestCode, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED reports cancelled, and any other code, here 1 (RESULT_FIRST_USER),
        // reports failed.
        shadowOf(activity).callOnActivityResult(activity.updateRequestCode, 1, null);
        assertEquals(List.of("updateStatus=cancelled", "updateStatus=failed"), statuses.subList(5, 7));
    }

    @Test
    public void reportsFullyDrawn() {
        // The call answers null, and the activity records that it reported fully drawn.
        assertNull(activity.channel("nido/app").send("reportFullyDrawn", null).value);
        assertTrue(shadowOf(activity).getReportFullyDrawn());
    }
}
