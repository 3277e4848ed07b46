/*
 * Hosts the Flutter UI and routes its method channels to native work. onCreate sets up the
 * document share session, the three channels with their handlers, the APK updater bound to
 * nido/app, and a lazily created Play update manager. Update calls are sent per call either to the
 * APK updater's executor or to the Play AppUpdateManager. onActivityResult gives the updater first
 * claim on every result, then answers a waiting document share or reports the store update outcome
 * to Dart. onDestroy stops the updater and closes the document preview.
 */
package com.iconnectec.nido;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.Map;

import app.bridge.ApkUpdater;
import app.bridge.AppStateSupplier;
import app.bridge.NativeShareHandler;
import app.bridge.UpdateCheckTask;
import app.bridge.UpdateResultHandler;
import app.bridge.UpdateStatusMapper;
import app.nido.BackgroundTask;
import documents.ShareSession;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import com.google.android.play.core.appupdate.AppUpdateManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The start: the Flutter activity whose channels nido/app (updates), nido/documents (document
 * share and preview) and nido/share (text share) reach the native side.
 */
public class MainActivity extends FlutterActivity {
    /**
     * Request code whose activity result onActivityResult turns into an updateStatus message for
     * Dart.
     */
    public final int updateRequestCode = 7913;
    public ShareSession documentShare;
    /**
     * The manager is built only on the first getValue(), in storeUpdate, so it is never created
     * unless the store path is used.
     */
    public Lazy updateManager;
    public ApkUpdater apkUpdater;
    public MethodChannel appChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        documentShare = new ShareSession(this, 7910);
        appChannel = channel("nido/app");
        appChannel.handler = new NativeShareHandler(this, 0);
        channel("nido/documents").handler = new NativeShareHandler(this, 1);
        channel("nido/share").handler = new NativeShareHandler(this, 2);
        // Created after appChannel, which it is given.
        apkUpdater = new ApkUpdater(this, appChannel);
        updateManager = LazyKt.lazy(new AppStateSupplier(this, 0));
    }

    /** The nido/app channel's calls. */
    public static void handleMethodCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "checkUpdate", "startUpdate" -> {
                // The supplier with kind 1 decides, per call, whether the update goes through the
                // APK updater or the store.
                if ((Boolean) new AppStateSupplier(activity, 1).invoke()) activity.repositoryUpdate(call, result);
                else activity.storeUpdate(call, result);
            }
            case "reportFullyDrawn" -> {
                new AppStateSupplier(activity, 2).invoke();
                // The call is answered with null only after the kind 2 supplier has run.
                result.success(null);
            }
            default -> result.notImplemented();
        }
    }

    private void repositoryUpdate(MethodCall call, MethodChannel.Result result) {
        ApkUpdater updater = apkUpdater;
        // Claims the checking flag atomically, so only one update job runs at a time; a second
        // call while it is set gets "busy" and never reaches the executor.
        if (!updater.getChecking().compareAndSet(false, true)) {
            result.error("busy", "Ya se está buscando una actualización.", null);
            return;
        }
        // The listener is set before the task is queued, so it is in place when the task starts.
        updater.setListener(result);
        if (call.method.equals("checkUpdate")) {
            updater.getExecutor().execute(new UpdateCheckTask(updater, 0));
        } else {
            // The Dart number may arrive as Integer or Long, so it is widened through Number; a
            // missing argument stays null.
            Number latestBuild = (Number) call.argument("latestBuild");
            Long expected = latestBuild == null ? null : latestBuild.longValue();
            updater.getExecutor().execute(new BackgroundTask(updater, expected, call.argument("sha256"), 5));
        }
    }

    private void storeUpdate(MethodCall call, MethodChannel.Result result) {
        AppUpdateManager manager = (AppUpdateManager) updateManager.getValue();
        if (call.method.equals("checkUpdate")) {
            // If the query fails, the listener answers the Dart call with a store_update error.
            manager.requestUpdateInfo(new UpdateStatusMapper(result, storeExtras()),
                    e -> result.error("store_update", "No se pudo consultar la tienda.", null));
        } else {
            manager.requestUpdateInfo(new UpdateResultHandler(Boolean.TRUE.equals(call.argument("immediate")), this), new NativeShareHandler(this, 0));
            // The Dart call is answered at once, without waiting for the store. "immediate" counts
            // as true only when it is Boolean.TRUE, so a missing argument means false.
            result.success(null);
        }
    }

    private Map storeExtras() {
        PackageInfo info = apkUpdater.getInstalledPackageInfo();
        // A null versionName is sent as an empty string.
        return MapsKt.mapOf(new Pair[]{
                new Pair("bundle", getPackageName()),
                new Pair("platform", "android"),
                new Pair("source", "play"),
                new Pair("version", info.versionName != null ? info.versionName : ""),
                new Pair("build", ApkUpdater.getVersionCode(info))});
    }

    /** Tells the Dart side how the store update went. */
    public void reportUpdateStatus(String status) {
        // No result callback is given, so Dart's reply is ignored.
        appChannel.invokeMethod("updateStatus", status, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The updater sees every result first; when it returns true the result was its own, and
        // nothing else runs.
        if (apkUpdater.onActivityResult(requestCode, resultCode)) return;
        if (requestCode == documentShare.requestCode) {
            // The pending result is cleared before it is answered, so it is answered once and a
            // later result with the same code finds nothing.
            MethodChannel.Result pending = documentShare.pendingResult;
            documentShare.pendingResult = null;
            if (pending != null) pending.success(null);
        } else if (requestCode == updateRequestCode) {
            // RESULT_OK gives "accepted", RESULT_CANCELED gives "cancelled", and any other code
            // gives "failed".
            reportUpdateStatus(resultCode == RESULT_OK ? "accepted" : resultCode == RESULT_CANCELED ? "cancelled" : "failed");
        }
    }

    @Override
    protected void onDestroy() {
        // The updater is flagged as cancelled before shutdownNow interrupts its running task and
        // drops its queued ones.
        apkUpdater.cancelled.set(true);
        apkUpdater.getExecutor().shutdownNow();
        // The preview closes after the work already queued on its executor.
        documentShare.executor.execute(documentShare::close);
        documentShare.executor.shutdown();
        super.onDestroy();
    }
}
