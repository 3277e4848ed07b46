/*
 * Drives the document and share channels of a freshly built MainActivity as the Dart side would,
 * then checks replies, started intents and cache files. Most calls go through call(), which sends
 * on the named channel and idles the main looper through RepositoryUpdateTest.await until the
 * reply has an outcome. Tests that need a reply still pending send directly instead. File sharing,
 * text sharing and the preview cycle of open, render and close are each checked for success and
 * for every error code. Helpers build argument maps and real PDFs so rendered output can be
 * measured in pixels.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.iconnectec.nido.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

import io.flutter.plugin.common.Reply;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The nido/documents and nido/share jobs, as the Dart side calls them. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private MainActivity activity;

    @Before
    public void start() {
        // A new activity per test, so pending results and open previews from one test do not carry
        // into the next.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds a map from alternating keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and no pairs gives an empty map, which tests
     * use when every field must be missing.
     */
    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /** A PDF of the given pages, each a US letter page with a black square at its top left. */
    static byte[] pdf(int pages) throws Exception {
        // The pages are written into memory; pdf(0) yields a document with no pages, which the
        // preview must reject.
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // PDF y runs up from the bottom, so on a 612 by 792 point letter page a 200
                    // point square starting at y 592 reaches 792, the top edge.
                    content.addRect(0, 592, 200, 200);
                    content.fill();
                }
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    private Reply call(String channel, String method, Map<String, Object> arguments) throws Exception {
        // Idles the main looper for up to 20 seconds and fails the test if no outcome arrives.
        return RepositoryUpdateTest.await(activity.channel(channel).send(method, arguments));
    }

    @Test
    public void sharesADocumentThroughTheChooserAndAnswersWhenItCloses() throws Exception {
        byte[] document = pdf(1);
        String name = "nido-" + UUID.randomUUID() + ".pdf";
        Map<String, Object> arguments = args("bytes", document, "name", name, "mime", "application/pdf", "title", "t".repeat(300));
        // Sent without waiting: the reply stays pending while the chooser is open, and the next
        // checks depend on that.
        Reply reply = activity.channel("nido/documents").send("shareFile", arguments);
        assertNull(reply.outcome);
        // A second share while the first is still pending is refused at once.
        assertEquals("busy", activity.channel("nido/documents").send("shareFile", arguments).code);

        // The chooser is started for a result with the share helper's own request code; its
        // EXTRA_INTENT holds the actual ACTION_SEND.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(activity.documentShare.requestCode, started.requestCode);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The 300-character title comes back cut to its first 255 characters as the subject.
        assertEquals("t".repeat(255), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Compartido desde Nido by Examplesoft", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.iconnectec.nido.documents", uri.getAuthority());
        // The bytes go into exactly one folder under the cache's share directory, under the given
        // file name, and the content URI from the documents authority reads them back unchanged.
        File[] folders = new File(activity.getCacheDir(), "nido-document-share").listFiles();
        assertEquals(1, folders.length);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(document, in.readAllBytes());
        }
        assertTrue(new File(folders[0], name).isFile());

        // RESULT_OK from the chooser completes the pending reply with success and drops the held
        // result, so a new share can start.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("success", reply.outcome);
        assertNull(activity.documentShare.pendingResult);
        // The next share clears what this one left.
        activity.channel("nido/documents").send("shareFile", arguments);
        assertFalse(folders[0].exists());
    }

    @Test
    public void shareFileErrors() throws Exception {
        String name = "nido-" + UUID.randomUUID() + ".png";
        byte[] image = {1, 2, 3};
        // Each map breaks one rule and must answer invalid: empty bytes, 10485761 bytes (one more
        // than 10 x 1024 x 1024), a name that climbs out with ../, a text/plain type, and no bytes
        // at all.
        for (Map<String, Object> invalid : List.of(
                args("bytes", new byte[0], "name", name, "mime", "image/png"),
                args("bytes", new byte[10485761], "name", name, "mime", "image/png"),
                args("bytes", image, "name", "../" + name, "mime", "image/png"),
                args("bytes", image, "name", name, "mime", "text/plain"),
                args("name", name, "mime", "image/png"))) {
            assertEquals("invalid", call("nido/documents", "shareFile", invalid).code);
        }
        // A method this channel does not handle answers notImplemented rather than an error code.
        assertEquals("notImplemented", call("nido/documents", "print", null).outcome);

        // With activity checking on, starting the chooser finds no handler and throws; the helper
        // answers share_failed and releases the pending result, so later shares are not busy.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("share_failed", call("nido/documents", "shareFile", args("bytes", image, "name", name, "mime", "image/png")).code);
        assertNull(activity.documentShare.pendingResult);

        // Without the share helper the channel answers unavailable even for an empty map, so that
        // check comes before argument validation.
        activity.documentShare = null;
        assertEquals("unavailable", call("nido/documents", "shareFile", args()).code);
    }

    @Test
    public void sharesText() throws Exception {
        // Text sharing answers success as soon as the chooser starts, not when it closes, which is
        // why a plain started activity is read rather than one started for a result.
        Reply reply = call("nido/share", "shareText", args("text", "Hola"));
        assertEquals("success", reply.outcome);
        // No subject was passed, so the default subject is expected.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Hola", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Nido by Examplesoft", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareTextErrors() throws Exception {
        // Missing text, whitespace only, 20001 characters and a 241-character subject are each
        // rejected with invalid_share.
        for (Map<String, Object> invalid : List.of(args(), args("text", " \n"), args("text", "a".repeat(20001)),
                args("text", "a", "subject", "s".repeat(241)))) {
            assertEquals("invalid_share", call("nido/share", "shareText", invalid).code);
        }
        assertEquals("notImplemented", call("nido/share", "shareFile", null).outcome);
        // With activity checking on, a chooser that cannot start ends in share_unavailable;
        // shareFile is not handled on this channel.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("share_unavailable", call("nido/share", "shareText", args("text", "Hola")).code);
    }

    /**
     * Opens a preview and returns its map, which carries the id for later calls and the page
     * count.
     */
    private Map<?, ?> open(byte[] document) throws Exception {
        Reply reply = call("nido/documents", "openPreview", args("bytes", document));
        assertEquals("success", reply.outcome);
        return (Map<?, ?>) reply.value;
    }

    @Test
    public void previewsAPdf() throws Exception {
        Map<?, ?> opened = open(pdf(2));
        assertEquals(2, opened.get("pages"));
        // The temporary file behind the open preview, kept to check that closing deletes it.
        File file = activity.documentShare.file;

        Reply page = call("nido/documents", "renderPreviewPage", args("id", opened.get("id"), "page", 0));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) page.value));
        // A 612 by 792 page is drawn 1600 wide and 1600 * 792 / 612 high.
        assertEquals(1600, image.getWidth());
        // 1600 x 792 = 1267200, and 1267200 / 612 = 2070.59, so the fraction is dropped rather
        // than rounded up.
        assertEquals(2070, image.getHeight());
        // (100, 100) lies in the black square, which scales to about 523 pixels (200 x 1600 /
        // 612); (1000, 1000) is outside it and white.
        assertEquals(0xff000000, image.getRGB(100, 100));
        assertEquals(0xffffffff, image.getRGB(1000, 1000));

        // Closing with an id that does not match still answers success but leaves the preview and
        // its file alone; only the matching id deletes the file and drops the renderer.
        assertEquals("success", call("nido/documents", "closePreview", args("id", "stale")).outcome);
        assertTrue(file.exists());
        assertEquals("success", call("nido/documents", "closePreview", args("id", opened.get("id"))).outcome);
        assertFalse(file.exists());
        assertNull(activity.documentShare.renderer);
    }

    @Test
    public void previewErrors() throws Exception {
        // Empty, one byte over 10485760, not a PDF, and a PDF with no pages: each fails with
        // preview_failed and leaves no temporary file behind.
        for (byte[] document : new byte[][] {new byte[0], new byte[10485761], "not a pdf".getBytes(), pdf(0)}) {
            assertEquals("preview_failed", call("nido/documents", "openPreview", args("bytes", document)).code);
            assertNull(activity.documentShare.file);
        }
        Object id = open(pdf(1)).get("id");
        // Rendering fails for a wrong id, for a missing page number, and for page 1 of a one-page
        // document, since pages count from 0.
        for (Map<String, Object> invalid : List.of(args("id", "stale", "page", 0), args("id", id), args("id", id, "page", 1))) {
            assertEquals("preview_failed", call("nido/documents", "renderPreviewPage", invalid).code);
        }
        // After closing, the id that was valid no longer renders.
        call("nido/documents", "closePreview", args("id", id));
        assertEquals("preview_failed", call("nido/documents", "renderPreviewPage", args("id", id, "page", 0)).code);
    }
}
