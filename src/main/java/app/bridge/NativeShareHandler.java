/*
 * Handles method calls from Flutter channels and turns them into Android share sheets. It also
 * acts as a failure listener that reports an update failure to the activity. For documents it
 * checks the bytes, name and MIME type, then writes the bytes into a fresh UUID-named folder under
 * the cache directory. It exposes that file through a FileProvider and starts a chooser for
 * result, parking the channel result on the activity's ShareSession until the chooser returns.
 * Preview calls go to the session's executor, and text sharing builds a plain-text chooser and
 * answers at once.
 */
package app.bridge;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.nido.BackgroundTask;

import com.google.android.gms.tasks.OnFailureListener;
import com.iconnectec.nido.MainActivity;

import documents.ShareSession;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The kind selects the channel: 1 is document sharing, 2 is text sharing, and any other kind goes
 * to MainActivity.handleMethodCall. Failures passed to onFailure report the update status "failed".
 */
public final class NativeShareHandler implements OnFailureListener, MethodChannel.MethodCallHandler {
    /**
     * Selects the branch in onMethodCall; onFailure ignores it.
     */
    public final int kind;
    public final MainActivity activity;

    public NativeShareHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        activity.reportUpdateStatus("failed");
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 1 -> {
                // documentShare is null until the activity has set up a session, and without one
                // every document call gets the unavailable error.
                ShareSession shareSession = activity.documentShare;
                if (shareSession != null) {
                    MainActivity shareActivity = shareSession.activity;
                    String method = call.method;
                    if (method.equals("shareFile")) {
                        byte[] bytes = (byte[]) call.argument("bytes");
                        String name = (String) call.argument("name");
                        // A missing name or mime becomes an empty string, which then fails the
                        // name pattern or the type list and gets the invalid error.
                        String mime = "";
                        if (name == null) {
                            name = "";
                        }
                        String mimeArgument = (String) call.argument("mime");
                        if (mimeArgument != null) {
                            mime = mimeArgument;
                        }
                        String title = (String) call.argument("title");
                        if (title == null) {
                            title = "Documento de Nido";
                        }
                        // The subject is the title cut to at most 255 characters. A 300-character
                        // title keeps its first 255, and a 20-character title is kept whole.
                        int length = title.length();
                        String subject = title.substring(0, 255 <= length ? 255 : length);
                        // A non-null pendingResult means an earlier chooser has not returned, so
                        // each session allows one outstanding document share.
                        if (shareSession.pendingResult != null) {
                            result.error("busy", "Ya hay un documento para compartir.", null);
                        } else {
                            // Only non-empty documents up to 10 MiB with a generated name and a known type are shared.
                            if (bytes != null && bytes.length != 0 && bytes.length <= 10485760) {
                                // The name must be the fixed prefix, then 32 to 36 hex digits or
                                // hyphens, then one of three extensions. matches tests the whole
                                // string, so a name holding a path separator is rejected before it
                                // is used as a file name below.
                                Pattern pattern = Pattern.compile("nido-[a-f0-9-]{32,36}\\.(pdf|jpg|png)");
                                if (pattern.matcher(name).matches() && ArraysKt.asList(new String[]{"application/pdf",
                                        "image/jpeg", "image/png"}).contains(mime)) {
                                    File cacheDir;
                                    try {
                                        // prepare runs before anything is written. If it or
                                        // getCacheDir throws, the session is cleared and the call
                                        // fails without touching the disk.
                                        shareSession.prepare();
                                        cacheDir = shareActivity.getCacheDir();
                                    } catch (Exception e) {
                                        shareSession.pendingResult = null;
                                        result.error("share_failed", "No se pudo abrir Compartir.", null);
                                        return;
                                    }
                                    try {
                                        File shareRoot = new File(cacheDir, "nido-document-share");
                                        // Each share gets its own random folder, so two documents
                                        // with the same name do not overwrite each other.
                                        String folderName = UUID.randomUUID().toString();
                                        File shareFolder = new File(shareRoot, folderName);
                                        shareFolder.mkdirs();
                                        File shareFile = new File(shareFolder, name);
                                        FilesKt.writeBytes(shareFile, bytes);
                                        // The authority is the package name plus .documents. A
                                        // FileProvider must be declared for it, or getUriForFile
                                        // throws and the failure reply below is sent.
                                        Uri uri = FileProvider.getUriForFile(shareActivity,
                                                shareActivity.getPackageName() + ".documents", shareFile);
                                        Intent intent = new Intent("android.intent.action.SEND");
                                        intent.setType(mime);
                                        intent.putExtra("android.intent.extra.STREAM", uri);
                                        intent.putExtra("android.intent.extra.SUBJECT", subject);
                                        intent.putExtra("android.intent.extra.TITLE", subject);
                                        String text = (String) call.argument("text");
                                        intent.putExtra("android.intent.extra.TEXT",
                                                text == null ? "Compartido desde Nido by Examplesoft" : text);
                                        // ClipData carries the same URI, so the read grant added
                                        // next also reaches the app picked in the chooser.
                                        intent.setClipData(ClipData.newUri(shareActivity.getContentResolver(), subject, uri));
                                        // Grants read access to the shared URI.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // The result is stored before the chooser starts and is
                                        // not answered here. The reply is left to the code that
                                        // receives the activity result for requestCode.
                                        shareSession.pendingResult = result;
                                        shareActivity.startActivityForResult(Intent.createChooser(intent,
                                                "Compartir documento"), shareSession.requestCode);
                                        return;
                                    } catch (Exception e) {
                                        // Falls through to the failure reply below.
                                    }
                                    // Reached only when writing the file or starting the chooser
                                    // threw. The pending result is cleared so a later share is not
                                    // rejected as busy.
                                    shareSession.pendingResult = null;
                                    result.error("share_failed", "No se pudo abrir Compartir.", null);
                                    return;
                                }
                            }
                            // Reached for missing, empty or oversized bytes and for a name or type
                            // that fails the checks.
                            result.error("invalid", "Documento no v\u00e1lido.", null);
                        }
                    } else if (!ArraysKt.asList(new String[]{"openPreview", "renderPreviewPage", "closePreview"})
                            .contains(method)) {
                        // Any method other than shareFile and the three preview calls is reported
                        // as not implemented.
                        result.notImplemented();
                    } else {
                        // Preview work runs off the calling thread on the session's executor. The
                        // result is passed to BackgroundTask with kind 4, so this method does not
                        // reply to preview calls itself.
                        Executor executor = shareSession.executor;
                        executor.execute(new BackgroundTask(call, shareSession, result, 4));
                    }
                } else {
                    result.error("unavailable", "No se pudo preparar el documento.", null);
                }
                return;
            }
            case 2 -> {
                if (!call.method.equals("shareText")) {
                    result.notImplemented();
                } else {
                    String text = (String) call.argument("text");
                    String subject = (String) call.argument("subject");
                    // Only the subject gets a default, so a missing text still fails the check
                    // below.
                    if (subject == null) {
                        subject = "Nido by Examplesoft";
                    }
                    // Text must be present, not blank and be at most 20000 characters. The subject,
                    // including the default, must be at most 240.
                    if (text != null && !StringsKt.isBlank(text) && text.length() <= 20000 && subject.length() <= 240) {
                        try {
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.SUBJECT", subject);
                            intent.putExtra("android.intent.extra.TITLE", subject);
                            intent.putExtra("android.intent.extra.TEXT", text);
                            // The chooser is started without a result, so success means only that
                            // it opened, not that anything was shared.
                            activity.startActivity(Intent.createChooser(intent, "Compartir desde Nido"));
                            result.success(null);
                        } catch (Exception e) {
                            result.error("share_unavailable", "No se pudo abrir Compartir.", null);
                        }
                    } else {
                        result.error("invalid_share", "No se pudo preparar el mensaje.", null);
                    }
                }
                return;
            }
            default -> MainActivity.handleMethodCall(activity, call, result);
        }
    }
}
