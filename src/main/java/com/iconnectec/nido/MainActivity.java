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
import config.UpdateConfig;
import d.k_2;
import documents.ShareSession;
import n5.i_2;
import o5.m_2;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * The start: the Flutter activity whose channels nido/app (updates), nido/documents (document
 * share and preview) and nido/share (text share) reach the native side.
 */
public class MainActivity extends k_2 {
    public static int CLASS_INIT;
    public final int updateRequestCode = 7913;
    public ShareSession documentShare;
    public Lazy updateManager;
    public ApkUpdater apkUpdater;
    public UpdateConfig appChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        documentShare = new ShareSession(this, 7910);
        appChannel = channel("nido/app");
        appChannel.handler = new NativeShareHandler(this, 0);
        channel("nido/documents").handler = new NativeShareHandler(this, 1);
        channel("nido/share").handler = new NativeShareHandler(this, 2);
        apkUpdater = new ApkUpdater(this, appChannel);
        updateManager = LazyKt.lazy(new AppStateSupplier(this, 0));
    }

    /** The nido/app channel's calls. */
    public static void handleMethodCall(MainActivity activity, m_2 call, i_2 result) {
        switch (call.a) {
            case "checkUpdate", "startUpdate" -> {
                if ((Boolean) new AppStateSupplier(activity, 1).invoke()) activity.repositoryUpdate(call, result);
                else activity.storeUpdate(call, result);
            }
            case "reportFullyDrawn" -> {
                new AppStateSupplier(activity, 2).invoke();
                result.c(null);
            }
            default -> result.a();
        }
    }

    private void repositoryUpdate(m_2 call, i_2 result) {
        ApkUpdater updater = apkUpdater;
        if (!updater.getChecking().compareAndSet(false, true)) {
            result.b("busy", "Ya se está buscando una actualización.", null);
            return;
        }
        updater.setListener(result);
        if (call.a.equals("checkUpdate")) {
            updater.getExecutor().execute(new UpdateCheckTask(updater, 0));
        } else {
            Number latestBuild = (Number) call.a("latestBuild");
            Long expected = latestBuild == null ? null : latestBuild.longValue();
            updater.getExecutor().execute(new BackgroundTask(updater, expected, call.a("sha256"), 5));
        }
    }

    private void storeUpdate(m_2 call, i_2 result) {
        y2.e_2 manager = (y2.e_2) updateManager.getValue();
        if (call.a.equals("checkUpdate")) {
            manager.a(new UpdateStatusMapper(result, storeExtras()),
                    e -> result.b("store_update", "No se pudo consultar la tienda.", null));
        } else {
            manager.a(new UpdateResultHandler(Boolean.TRUE.equals(call.a("immediate")), this), new NativeShareHandler(this, 0));
            result.c(null);
        }
    }

    private Map storeExtras() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return MapsKt.mapOf(new Pair[]{
                new Pair("bundle", getPackageName()),
                new Pair("platform", "android"),
                new Pair("source", "play"),
                new Pair("version", info.versionName != null ? info.versionName : ""),
                new Pair("build", ApkUpdater.getVersionCode(info))});
    }

    /** Tells the Dart side how the store update went. */
    public void reportUpdateStatus(String status) {
        appChannel.a("updateStatus", status, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (apkUpdater.onActivityResult(requestCode, resultCode)) return;
        if (requestCode == documentShare.requestCode) {
            i_2 pending = documentShare.pendingResult;
            documentShare.pendingResult = null;
            if (pending != null) pending.c(null);
        } else if (requestCode == updateRequestCode) {
            reportUpdateStatus(resultCode == RESULT_OK ? "accepted" : resultCode == RESULT_CANCELED ? "cancelled" : "failed");
        }
    }

    @Override
    protected void onDestroy() {
        apkUpdater.cancelled.set(true);
        apkUpdater.getExecutor().shutdownNow();
        // The preview closes after the work already queued on its executor.
        documentShare.executor.execute(documentShare::close);
        documentShare.executor.shutdown();
        super.onDestroy();
    }
}
