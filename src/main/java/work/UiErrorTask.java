/*
 * A Runnable that, every time it runs, fails the held MethodChannel.Result with code
 * preview_failed, a fixed Spanish message and null details.
 */
package work;

import io.flutter.plugin.common.MethodChannel;

/** Runs on the UI thread and answers a reply with the preview error. */
public final class UiErrorTask implements Runnable {
    public final MethodChannel.Result result;
    public final int kind;

    public UiErrorTask(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A Result takes one answer, so this task should run only once.
        result.error("preview_failed", "No se pudo mostrar el documento.", null);
    }
}
