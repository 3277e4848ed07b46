package com.google.android.play.core.appupdate;

/** Play in-app update stand-in: holds the shared update component. */
public final class UpdateComponentHolder {
    public static UpdateComponent component;
}
