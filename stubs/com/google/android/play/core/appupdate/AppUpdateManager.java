package com.google.android.play.core.appupdate;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.functions.Function1;

/**
 * Play in-app update stand-in: the update manager. The store is a service, so it answers "no
 * update" (status 1) unless a test's own call sets info or failure.
 */
public final class AppUpdateManager {
    public final ContextHolder context;
    public AppUpdateInfo info = new AppUpdateInfo(null, 1, null);
    public Exception failure;

    public AppUpdateManager(ContextHolder context) {
        this.context = context;
    }

    /** Asks for the update info: success gets it, failure gets the failed request. */
    public void requestUpdateInfo(Function1 success, OnFailureListener failure) {
        // Answers at once from these fields; Play Core's manager asks the store and returns a
        // Task.
        if (this.failure != null) failure.onFailure(this.failure);
        else success.invoke(info);
    }
}
