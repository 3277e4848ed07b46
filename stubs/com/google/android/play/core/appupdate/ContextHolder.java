package com.google.android.play.core.appupdate;

import android.content.Context;

/** Play in-app update stand-in: holds the context the update component works in. */
public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
