/*
 * Holds the activity's document state: a share waiting for its chooser result and one open PDF
 * preview. prepare empties the share folder in the cache before a new document, and close releases
 * the preview's renderer, descriptor and file. MainActivity answers pendingResult when a result
 * with requestCode arrives. On destroy it queues close on the executor before shutting it down.
 */
package documents;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.iconnectec.nido.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import io.flutter.plugin.common.MethodChannel;


/**
 * The activity's document session: the share waiting for its chooser (pendingResult, answered
 * under requestCode) and the open PDF preview (file, descriptor, renderer, sessionId), whose work
 * runs on executor.
 */
public final class ShareSession {
    public final MainActivity activity;
    public final int requestCode;
    /**
     * A single thread, so preview work runs one task at a time, in the order queued.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public MethodChannel.Result pendingResult;
    public File file;
    public ParcelFileDescriptor descriptor;
    public PdfRenderer renderer;
    public String sessionId;

    public ShareSession(MainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** Readies the share folder for a new document: what earlier shares left there goes. */
    public void prepare() {
        // Removes the folder itself as well; when the folder is missing, nothing happens.
        delete(new File(activity.getCacheDir(), "nido-document-share"));
    }

    private static void delete(File file) {
        // Links are removed, never followed.
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) for (File child : children) delete(child);
        // Children are deleted first because a non-empty directory cannot be deleted; any failure
        // aborts with IllegalStateException.
        if (file.exists() && !file.delete()) throw new IllegalStateException("Cannot delete " + file);
    }

    /** Closes the preview: renderer, descriptor and temporary file; the id no longer matches. */
    public synchronized void close() {
        sessionId = null;
        if (renderer != null) renderer.close();
        renderer = null;
        try {
            if (descriptor != null) descriptor.close();
        } catch (Exception e) {
            // The descriptor is gone either way.
        }
        descriptor = null;
        if (file != null) file.delete();
        file = null;
    }
}
