/*
 * Runs one step of the repository update check, chosen by kind. Kind 0 reads the installed package
 * and the published manifest, builds a status map and posts it to the UI thread through a
 * UiUpdateTask. If that throws, it posts a new task with kind 3, so the failure message is sent on
 * the UI thread. Kind 1 finishes the update with changed, and kind 2 and every other value fail it
 * with a message.
 */
package app.bridge;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.iconnectec.nido.MainActivity;

import java.util.Map;

import work.UiUpdateTask;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class UpdateCheckTask implements Runnable {
    public final ApkUpdater updater;
    public final int kind;

    public UpdateCheckTask(ApkUpdater apkUpdater, int kind) {
        this.kind = kind;
        this.updater = apkUpdater;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                ApkUpdater apkUpdater = updater;
                try {
                    // Any exception from getInstalledPackageInfo or fetchManifest lands in the
                    // catch below, which sends no partial map.
                    PackageInfo installedPackageInfo = apkUpdater.getInstalledPackageInfo();
                    MainActivity activity = apkUpdater.activity;

                    Release release = apkUpdater.fetchManifest();
                    // Example: an installed build 40 on SDK 30 gives available for a release with
                    // build 42 and minSdk 26. It gives current for build 40 and incompatible for
                    // minSdk 33, whatever the build.
                    long latestBuild = release.build;

                    String packageName = activity.getPackageName();

                    Pair pair = new Pair("bundle", packageName);
                    Pair pair2 = new Pair("platform", "android");
                    Pair pair3 = new Pair("source", "repository");
                    String versionName = installedPackageInfo.versionName;

                    Pair pair4 = new Pair("version", versionName != null ? versionName : "");
                    Pair pair5 = new Pair("build", ApkUpdater.getVersionCode(installedPackageInfo));

                    Pair pair6 = new Pair("latestVersion", release.version);
                    Pair pair7 = new Pair("latestBuild", latestBuild);

                    Pair pair8 = new Pair("sha256", release.sha256);
                    Pair pair9 = new Pair("sizeBytes", release.sizeBytes);

                    // A release needing a newer SDK is incompatible even when it is not newer.
                    String state = release.minSdk > Build.VERSION.SDK_INT ? "incompatible"
                            : latestBuild > ApkUpdater.getVersionCode(installedPackageInfo) ? "available" : "current";
                    Map map = MapsKt.mapOf(new Pair[]{
                            pair,
                            pair2,
                            pair3,
                            pair4,
                            pair5,
                            pair6,
                            pair7,
                            pair8,
                            pair9,
                            new Pair("state", state)});
                    // The map reaches the UI thread through UiUpdateTask with kind 17, and this
                    // background step never replies on its own.
                    activity.runOnUiThread(new UiUpdateTask(apkUpdater, 17, map));

                    return;
                } catch (Exception unused) {
                    MainActivity activity = apkUpdater.activity;
                    // The new task's kind 3 reaches the default branch, so the connection failure
                    // message is sent from the UI thread.
                    activity.runOnUiThread(new UpdateCheckTask(apkUpdater, 3));

                    return;
                }
            }
            case 2 -> updater.fail("La descarga no pudo verificarse. No se instaló ningún archivo; vuelve a intentarlo.");
            case 1 -> updater.finish("changed");
            default -> updater.fail("No se pudo verificar la versión publicada. Comprueba tu conexión y reintenta.");
        }
    }
}
