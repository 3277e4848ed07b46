/*
 * Supplies one of three values to a caller that invokes it as a Kotlin Function0, and the
 * constructor's kind chooses which. Kind 0 returns the AppUpdateManager held by a process-wide
 * UpdateComponent, and builds that component on first use from the activity's application context.
 * Kind 1 answers whether repository APK updates are enabled. Any other kind reports the activity
 * as fully drawn and returns null. Kinds 0 and 1 cast the stored FlutterActivity to MainActivity,
 * so they need that subclass.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.iconnectec.nido.MainActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.ContextHolder;
import com.google.android.play.core.appupdate.UpdateComponent;
import com.google.android.play.core.appupdate.UpdateComponentHolder;

import io.flutter.embedding.android.FlutterActivity;
import kotlin.jvm.functions.Function0;

public final class AppStateSupplier implements Function0 {
    /**
     * Fixed at construction: 0 and 1 have their own branches, and every other value takes the
     * default branch.
     */
    public final int kind;
    public final FlutterActivity source;

    public AppStateSupplier(FlutterActivity activity, int kind) {
        this.kind = kind;
        this.source = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0 -> {
                Context context = (MainActivity) this.source;
                UpdateComponent component;

                // The shared update component is created once and reused.
                synchronized (UpdateComponentHolder.class) {
                    if (UpdateComponentHolder.component == null) {
                        // The application context is preferred, so the shared component holds it
                        // rather than this activity. The activity itself is used only when
                        // getApplicationContext returns null.
                        Context applicationContext = context.getApplicationContext();

                        UpdateComponentHolder.component = new UpdateComponent(new ContextHolder(applicationContext != null ? applicationContext : context));
                    }

                    component = UpdateComponentHolder.component;
                }

                // The manager is read through getValue and cast to AppUpdateManager, so each call
                // returns what the shared component holds.
                return (AppUpdateManager) component.manager.getValue();
            }
            case 1 -> {
                MainActivity activity = (MainActivity) this.source;
                // Debuggable builds always use repository updates; other builds only when the meta-data flag is set.
                boolean startApkUpdate = false;
                if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    startApkUpdate = true;
                } else {
                    try {
                        PackageManager packageManager = activity.getPackageManager();
                        String packageName = activity.getPackageName();

                        // Any exception from this lookup, such as a missing package entry, is
                        // swallowed below and leaves the answer false.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Bundle metaData = applicationInfo.metaData;

                        if ((metaData != null) && metaData.getBoolean("com.iconnectec.nido.REPOSITORY_UPDATES", false))
                            startApkUpdate = true;
                    } catch (Exception unused) {
                    }
                }
                return startApkUpdate;
            }
            default -> {
                this.source.reportFullyDrawn();
                return null;
            }
        }
    }
}
