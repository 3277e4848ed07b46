/*
 * Callback for an AppUpdateInfo that decides whether to launch the in-app update flow from
 * MainActivity. An update already in progress, availability 3, goes straight to the launch.
 * Otherwise only a request that is not immediate, with availability 2 and a pending intent,
 * continues, and every other case reports failed. The launch uses startIntentSenderForResult with
 * the activity's update request code, and any exception there is also reported as failed.
 */
package app.bridge;

import android.app.PendingIntent;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.iconnectec.nido.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UpdateResultHandler implements Function1 {
    public final MainActivity activity;
    /**
     * When true, a newly available update is reported as failed rather than launched, and only an
     * in-progress update goes on.
     */
    public final boolean immediate;

    public UpdateResultHandler(boolean immediate, MainActivity activity) {
        this.immediate = immediate;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        AppUpdateInfo updateInfo = (AppUpdateInfo) obj;

        int status = updateInfo.updateAvailability;
        PendingIntent pendingIntent = updateInfo.pendingIntent;

        MainActivity host = this.activity;
        // Availability 3 skips the checks below and goes straight to the launch.
        if (status == 3) {}
        else {
            if (immediate || status != 2) {
                host.reportUpdateStatus("failed");
                return Unit.INSTANCE;
            }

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
            if (pendingIntent == null) {
                host.reportUpdateStatus("failed");
                return Unit.INSTANCE;
            }
        }
        try {
            // The update manager is read here, and any exception it throws is caught below and
            // reported as failed.
            host.updateManager.getValue();
            byte properties = (byte) ((byte) (0 | 1) | 2);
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
            int requestCode = host.updateRequestCode;
            // The update flow may only be started once per update info.
            if (pendingIntent != null && !updateInfo.updateFlowStarted) {
                updateInfo.updateFlowStarted = true;
                // The outcome for requestCode arrives later through the activity's
                // onActivityResult.
                host.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null, 0, 0, 0, null);
            } else {
                host.reportUpdateStatus("failed");
            }
        } catch (Exception unused) {
            host.reportUpdateStatus("failed");
        }
        return Unit.INSTANCE;
    }
}
