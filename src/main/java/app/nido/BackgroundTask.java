/*
 * Runs one of several unrelated background jobs on whatever thread executes it, chosen by kind,
 * with owner, arg1 and arg2 cast to the types that kind expects. Kind 0 handles an intent and then
 * resolves a completion source. Kind 1 ends a view transition and completes an effect operation,
 * and kind 2 extracts metadata. Kind 3 schedules a transport event, kind 4 serves PDF preview
 * method calls, and kind 5 checks, downloads and verifies an update. Kind 4 and kind 5 results go
 * back through Activity.runOnUiThread, and kind 5 posts a kind 6 task that reaches the default
 * branch to start installation.
 */
package app.nido;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.tasks.TaskCompletionSource;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.UUID;
import java.util.logging.Logger;

import app.bridge.ApkUpdater;
import app.bridge.Release;
import app.bridge.UpdateCheckTask;
import backends.Backend;
import effects.EffectOperation;
import guard.Guard;
import documents.ShareSession;
import remote.RemoteBackend;
import scheduling.EventDispatcher;
import store.EventStore;
import transport.EventPayload;
import transport.TransportContext;
import work.UiErrorTask;
import work.UiUpdateTask;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.external.ExternalParser;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The fields are untyped, so a mismatch between kind and the objects passed shows up only as a
 * ClassCastException when run executes.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg1;
    public final Object arg2;

    public BackgroundTask(Object owner, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * Builds a kind 3 task; the TargetInfo argument is not stored, and the transport context and
     * payload become arg1 and arg2.
     */
    public BackgroundTask(EventDispatcher dispatcher, TransportContext transportContext, TargetInfo transportBackendFactory, EventPayload payload) {
        this.kind = 3;
        this.owner = dispatcher;
        this.arg1 = transportContext;
        this.arg2 = payload;
    }

    @Override
    public final void run() {
        // The outer catch hands every throwable to rethrowUnchecked, so checked exceptions leave
        // run unwrapped despite Runnable's signature.
        try {
            switch (this.kind) {
                case 0: {
                    IntentWorker worker = (IntentWorker)this.owner;
                    Intent intent = (Intent)this.arg1;
                    TaskCompletionSource completion = (TaskCompletionSource)this.arg2;
                    try {
                        worker.handleIntent(intent);
                    } finally {
                        completion.trySetResult(null);
                    }
                    return;
                }
                case 1: {
                    ViewGroup container = (ViewGroup)this.owner;
                    View view = (View)this.arg1;
                    EffectOperation operation = (EffectOperation)this.arg2;
                    Intrinsics.checkNotNullParameter(container, "$container");
                    Intrinsics.checkNotNullParameter(operation, "this$0");
                    // The container's transition for the view is ended before the operation is
                    // reported complete to its parent's controller.
                    container.endViewTransition(view);
                    operation.parent.controller.complete(operation);
                    return;
                }
                case 2:
                    ExternalParser.extractMetadata((ExternalParser)this.owner, (InputStream)this.arg1, (Metadata)this.arg2);
                    return;
                case 3: {
                    EventDispatcher dispatcher = (EventDispatcher)this.owner;
                    TransportContext transportContext = (TransportContext)this.arg1;
                    String backendName = transportContext.backendName;
                    EventPayload payload = (EventPayload)this.arg2;
                    // Calling getClass on the dispatcher throws a NullPointerException before any
                    // work if it is null.
                    dispatcher.getClass();
                    Logger logger = EventDispatcher.LOGGER;
                    try {
                        // Backends are looked up by the context's backend name; an unknown name is
                        // only logged, and the event is not scheduled.
                        Backend backend = dispatcher.backends.get(backendName);
                        if (backend == null) {
                            String message = "Transport backend '" + backendName + "' is not registered";
                            logger.warning(message);
                            new IllegalArgumentException(message);
                        } else {
                            // A registered backend decorates the payload first, and the decorated
                            // payload is what the kind 1 DispatchAction carries into the guard's
                            // runGuarded.
                            EventPayload decorated = ((RemoteBackend)backend).decorate(payload);
                            Guard guard = dispatcher.guard;
                            DispatchAction action = new DispatchAction(dispatcher, transportContext, decorated, 1);
                            ((EventStore)guard).runGuarded(action);
                        }
                    } catch (Exception e) {
                        // Any exception during lookup or scheduling is logged and swallowed, so
                        // one bad event does not escape run.
                        logger.warning("Error scheduling event " + e.getMessage());
                    }
                    return;
                }
                case 4: {
                    MethodCall call = (MethodCall)this.owner;
                    ShareSession session = (ShareSession)this.arg1;
                    MethodChannel.Result result = (MethodChannel.Result)this.arg2;
                    try {
                        Object reply;
                        String method = call.method;
                        if (method.equals("openPreview")) {
                            byte[] bytes = (byte[])call.argument("bytes");
                            // A missing bytes argument counts as length 0 and is rejected; only
                            // lengths from 1 through 10485760 bytes pass.
                            int length = bytes == null ? 0 : bytes.length;
                            boolean validSize = false;
                            if (1 <= length) {
                                if (length < 10485761) {
                                    validSize = true;
                                }
                            }
                            if (!validSize || bytes == null) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // Any earlier preview is closed first; the session keeps only one
                            // file, descriptor and renderer, which the next lines overwrite.
                            session.close();
                            // The bytes go to a temp file in the activity's cache directory
                            // because PdfRenderer reads from a seekable file descriptor.
                            File temp = File.createTempFile("nido-preview-", ".pdf", session.activity.getCacheDir());
                            session.file = temp;
                            Intrinsics.checkNotNull(temp);
                            FilesKt.writeBytes(temp, bytes);
                            session.descriptor = ParcelFileDescriptor.open(temp, ParcelFileDescriptor.MODE_READ_ONLY);
                            ParcelFileDescriptor descriptor = session.descriptor;
                            Intrinsics.checkNotNull(descriptor);
                            PdfRenderer renderer = new PdfRenderer(descriptor);
                            session.renderer = renderer;
                            // A document with no pages is rejected, which sends this call to the
                            // catch below.
                            if (renderer.getPageCount() <= 0) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            Pair[] entries = new Pair[2];
                            // A fresh random id names this preview, and later renderPreviewPage
                            // calls must send it back; the reply is a map holding the id and the
                            // page count.
                            String id = session.sessionId = UUID.randomUUID().toString();
                            entries[0] = new Pair("id", id);
                            PdfRenderer opened = session.renderer;
                            Intrinsics.checkNotNull(opened);
                            Integer pageCount = opened.getPageCount();
                            entries[1] = new Pair("pages", pageCount);
                            reply = MapsKt.mapOf(entries);
                        } else if (method.equals("renderPreviewPage")) {
                            // Rendering requires the caller's id to match the current session and
                            // an open renderer, so a request for a replaced or closed preview
                            // fails.
                            if (!Intrinsics.areEqual(call.argument("id"), session.sessionId) || session.renderer == null) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            Number pageArg = (Number)call.argument("page");
                            int index;
                            if (pageArg != null) {
                                index = pageArg.intValue();
                            } else {
                                // A missing page argument becomes -1 so that the range check below
                                // rejects it.
                                index = -1;
                            }
                            boolean inRange = false;
                            if (index >= 0) {
                                PdfRenderer current = session.renderer;
                                Intrinsics.checkNotNull(current);
                                inRange = index < current.getPageCount();
                            }
                            if (!inRange) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            PdfRenderer pdfRenderer = session.renderer;
                            Intrinsics.checkNotNull(pdfRenderer);
                            PdfRenderer.Page page = pdfRenderer.openPage(index);
                            byte[] pageBytes;
                            try {
                                double height = page.getHeight();
                                int width = page.getWidth();
                                // ratio is height over width, with width floored at 1 to avoid
                                // dividing by zero; the bitmap is at most 1600 wide and 4000 tall.
                                // A 612 by 792 page gives ratio about 1.294, width min(1600, 3090)
                                // = 1600 and height 2070; a 100 by 10000 page gives ratio 100,
                                // width 40 and height 4000.
                                double ratio = height / (width < 1 ? 1 : width);
                                int bitmapWidth = Math.min(1600, (int)(4000 / ratio));
                                if (bitmapWidth < 1) {
                                    bitmapWidth = 1;
                                }
                                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, RangesKt.coerceIn((int)(bitmapWidth * ratio), 1, 4000), Bitmap.Config.ARGB_8888);
                                Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                                try {
                                    // The page is drawn over opaque white rather than over
                                    // transparency.
                                    bitmap.eraseColor(Color.WHITE);
                                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                                    try {
                                        // PNG ignores the quality value and is lossless; the bytes
                                        // are copied out before the bitmap is recycled in the
                                        // finally block.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        pageBytes = out.toByteArray();
                                    } catch (Throwable failure) {
                                        try {
                                            throw failure;
                                        } catch (Throwable rethrown) {
                                            // On failure the stream is closed with the original
                                            // failure kept as primary and any close error attached
                                            // to it, then the failure is rethrown.
                                            AutoCloseableKt.closeFinally(out, failure);
                                            throw rethrown;
                                        }
                                    }
                                    out.close();
                                } finally {
                                    bitmap.recycle();
                                }
                            } catch (Throwable failure) {
                                try {
                                    throw failure;
                                } catch (Throwable rethrown) {
                                    AutoCloseableKt.closeFinally(page, failure);
                                    throw rethrown;
                                }
                            }
                            // The page is closed here on success and in the catch above on
                            // failure, so it is not left open; PdfRenderer allows only one open
                            // page at a time.
                            AutoCloseableKt.closeFinally(page, null);
                            reply = pageBytes;
                        } else {
                            // Any other method closes the session only when its id matches the
                            // current one, so a stale id leaves a newer preview open; the reply is
                            // null either way.
                            boolean sameSession = Intrinsics.areEqual(call.argument("id"), session.sessionId);
                            if (sameSession) {
                                session.close();
                            }
                            reply = null;
                        }
                        Activity activity = session.activity;
                        // Every successful reply is delivered to the method channel result on the
                        // UI thread through the session's activity.
                        UiUpdateTask update = new UiUpdateTask(result, 16, reply);
                        activity.runOnUiThread(update);
                        return;
                    } catch (Exception e) {
                        // Only a failed openPreview calls session.close(), so its partly set up
                        // file, descriptor and renderer are not kept; a failed page render leaves
                        // the open preview usable. Every failure is reported through UiErrorTask
                        // on the UI thread.
                        if (call.method.equals("openPreview")) {
                            session.close();
                        }
                        session.activity.runOnUiThread(new UiErrorTask(result, 17));
                        return;
                    }
                }
                case 5: {
                    ApkUpdater updater = (ApkUpdater)this.owner;
                    Long expected = (Long)this.arg1;
                    String releaseId = (String)this.arg2;
                    try {
                        Release info = updater.fetchManifest();
                        long version = info.build;
                        Activity activity = updater.activity;
                        // The update proceeds only when the fetched manifest's build number and
                        // sha256 both match what the caller expected; a null or differing value
                        // posts UpdateCheckTask kind 1 instead.
                        if (expected == null || version != expected.longValue() || !info.sha256.equals(releaseId)) {
                            activity.runOnUiThread(new UpdateCheckTask(updater, 1));
                        } else {
                            // The build must be newer than the installed version code and its
                            // minSdk must not exceed the device's SDK level; otherwise the thrown
                            // exception lands in the catch below.
                            if (version <= ApkUpdater.getVersionCode(updater.getInstalledPackageInfo()) || info.minSdk > Build.VERSION.SDK_INT) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            File file = updater.downloadApk(info);
                            updater.verifyApk(file, info);
                            // Download and verification run here, off the UI thread; installation
                            // is posted as a kind 6 task, which run sends to the default branch.
                            activity.runOnUiThread(new BackgroundTask(updater, file, info, 6));
                        }
                    } catch (Exception e) {
                        // Any failure while fetching, checking, downloading or verifying posts
                        // UpdateCheckTask kind 2.
                        updater.activity.runOnUiThread(new UpdateCheckTask(updater, 2));
                    }
                    return;
                }
                // Kind 6 and any other unmatched kind start installation of the given file with
                // its release data.
                default:
                    ((ApkUpdater)this.owner).startInstall((File)this.arg1, (Release)this.arg2);
                    return;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is; the
        // declared return type lets callers write throw rethrowUnchecked(...).
        throw (T) thrown;
    }
}
