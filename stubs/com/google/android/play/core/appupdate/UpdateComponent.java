package com.google.android.play.core.appupdate;

import kotlin.Lazy;
import kotlin.LazyKt;

/** Play in-app update stand-in: the shared update component; manager provides the update manager. */
public final class UpdateComponent {
    public final Lazy manager;

    public UpdateComponent(ContextHolder context) {
        this.manager = LazyKt.lazy(() -> new AppUpdateManager(context));
    }
}
