/*
 * Forwards one download progress value to Flutter as a "progress" call on the updater's channel,
 * with no reply callback.
 */
package app.bridge;

public final class ProgressReporter implements Runnable {
    public final ApkUpdater updater;
    public final double progress;

    public ProgressReporter(ApkUpdater apkUpdater, double progress) {
        this.updater = apkUpdater;
        this.progress = progress;
    }

    @Override
    public final void run() {
        ApkUpdater apkUpdater = updater;
        // Progress is no longer reported once the update was cancelled.
        if (!apkUpdater.cancelled.get()) apkUpdater.channel.invokeMethod("progress", progress, null);
    }
}
