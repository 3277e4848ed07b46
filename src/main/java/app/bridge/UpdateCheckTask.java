package app.bridge;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.iconnectec.nido.MainActivity;

import java.util.Map;

import work.UiUpdateTask;

/**
 * Kind 0 checks the published release and posts the result to the UI thread. Kind 1 finishes with
 * "changed", kind 2 fails the download check, and any other kind fails the version check.
 */
public final class UpdateCheckTask implements Runnable {
    public final ApkUpdater updater;
    public final int kind;

    public UpdateCheckTask(ApkUpdater apkUpdater, int i) {
        this.kind = i;
        this.updater = apkUpdater;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                ApkUpdater apkUpdater = updater;
                try {
                    PackageInfo installedPackageInfo = apkUpdater.getInstalledPackageInfo();
                    MainActivity activity = apkUpdater.activity;

                    // Any exception in this block, from reading the installed package to fetching
                    // the manifest, ends in the catch below.
                    Release artProfileVersion = apkUpdater.fetchManifest();
                    long latestBuild = artProfileVersion.build;

                    String packageName = activity.getPackageName();

                    b6.d_2 pair = new b6.d_2("bundle", packageName);
                    b6.d_2 pair2 = new b6.d_2("platform", "android");
                    b6.d_2 pair3 = new b6.d_2("source", "repository");
                    String str = installedPackageInfo.versionName;

                    b6.d_2 pair4 = new b6.d_2("version", str != null ? str : "");
                    Long installedBuild = ApkUpdater.getVersionCode(installedPackageInfo);
                    b6.d_2 pair5 = new b6.d_2("build", installedBuild);

                    b6.d_2 pair6 = new b6.d_2("latestVersion", artProfileVersion.version);
                    Long latestBuildValue = latestBuild;
                    b6.d_2 pair7 = new b6.d_2("latestBuild", latestBuildValue);

                    b6.d_2 pair8 = new b6.d_2("sha256", artProfileVersion.sha256);
                    Long sizeBytes = artProfileVersion.sizeBytes;
                    b6.d_2 pair9 = new b6.d_2("sizeBytes", sizeBytes);

                    // A release needing a newer SDK is incompatible even when it is not newer.
                    String state = artProfileVersion.minSdk > Build.VERSION.SDK_INT ? "incompatible"
                            : latestBuild > ApkUpdater.getVersionCode(installedPackageInfo) ? "available" : "current";
                    Map map = c6.p_2.f0(new b6.d_2[]{
                            pair,
                            pair2,
                            pair3,
                            pair4,
                            pair5,
                            pair6,
                            pair7,
                            pair8,
                            pair9,
                            new b6.d_2("state", state)});
                    // The ten-entry result map is handed to the UI thread rather than used here.
                    activity.runOnUiThread(new UiUpdateTask(apkUpdater, 17, map));

                    return;
                } catch (Exception unused) {
                    MainActivity activity = apkUpdater.activity;
                    // Kind 3 falls to the default branch, which reports the version-check failure
                    // message.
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
