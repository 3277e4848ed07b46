package work;

import n5.i_2;

/** Runs on the UI thread and answers a reply with the preview error. */
public final class UiErrorTask implements Runnable {
    public final i_2 result;
    public final int kind;

    public UiErrorTask(i_2 result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        result.b("preview_failed", "No se pudo mostrar el documento.", null);
    }
}
