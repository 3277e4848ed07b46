package com.google.android.play.core.appupdate;

/** Play in-app update stand-in: holds the shared update component. */
public final class AppUpdateManagerFactory {
    public static UpdateComponent component;
}
