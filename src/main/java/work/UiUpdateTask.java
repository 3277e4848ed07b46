/*
 * A Runnable that hands a finished value to its owner; kind decides the owner's type, a
 * MethodChannel.Result when kind is 16 and an ApkUpdater for any other kind.
 */
package work;

import java.io.Serializable;

import app.bridge.ApkUpdater;
import io.flutter.plugin.common.MethodChannel;

/**
 * Runs on the UI thread with a finished value. Kind 16 answers a reply with it, kind 17 finishes
 * the updater with it.
 */
public final class UiUpdateTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object value;

    public UiUpdateTask(Object owner, int kind, Object value) {
        this.owner = owner;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        // Neither cast is checked against kind: an owner of the other type throws
        // ClassCastException when run, and so does a value that is not Serializable on the updater
        // branch.
        if (kind == 16) ((MethodChannel.Result) owner).success(value);
        else ((ApkUpdater) owner).finish((Serializable) value);
    }
}
