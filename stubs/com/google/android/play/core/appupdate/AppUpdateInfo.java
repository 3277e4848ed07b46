package com.google.android.play.core.appupdate;

import android.app.PendingIntent;

/**
 * Play in-app update stand-in: update info, the latest build, the availability status, the
 * flow's pending intent, and whether the flow was already started for this info.
 */
public final class AppUpdateInfo {
    /**
     * Public fields here; Play Core exposes these values through accessor methods.
     */
    public final Integer availableVersionCode;
    public final int updateAvailability;
    public final PendingIntent pendingIntent;
    public boolean updateFlowStarted;

    public AppUpdateInfo(Integer latestBuild, int status, PendingIntent flow) {
        this.availableVersionCode = latestBuild;
        this.updateAvailability = status;
        this.pendingIntent = flow;
    }
}
