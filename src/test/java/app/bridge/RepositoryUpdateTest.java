/*
 * Exercises the repository update path of the app channel end to end. A local HTTPS server serves
 * a JSON manifest and an APK body from static fields that each test rewrites. setUp builds the
 * activity, points the default TLS socket factory at the test certificate, fakes the installed and
 * downloaded signatures, and swaps in a Dart handler that records progress. checkUpdate reports
 * the release state. startUpdate rechecks the manifest against the caller's build and hash,
 * downloads and verifies the body, asks for install permission when needed, then launches the
 * installer. Helpers idle the main looper until a reply or a started activity shows up.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.os.Looper;
import android.provider.Settings;
import androidx.core.content.FileProvider;
import com.iconnectec.nido.MainActivity;
import com.sun.net.httpserver.*;
import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import javax.net.ssl.*;
import io.flutter.plugin.common.Reply;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Both repository-update jobs of nido/app, run from MainActivity against a local HTTPS server. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryUpdateTest {
    /**
     * The 11-byte phrase repeated 9000 times makes a 99000-byte body; the manifest's size_bytes
     * and sha256 are both derived from it.
     */
    static final byte[] APK = "nido 0.7.2 ".repeat(9000).getBytes(StandardCharsets.UTF_8);
    /**
     * The one signature given to both the installed app and the downloaded archive.
     */
    static final Signature SIGNER = new Signature(new byte[]{1, 2, 3, 4});
    /**
     * Lowercase hex SHA-256 of the APK and of the signer bytes, the form the manifest has to
     * carry.
     */
    static final String SHA = sha256(APK), CERT = sha256(SIGNER.toByteArray());
    /**
     * Made once by serve() and shared by every test, because the server keeps running until the
     * class ends.
     */
    static SSLContext tls;
    static HttpsServer server;
    /**
     * volatile because the server's handler thread reads these fields while the test thread
     * assigns them.
     */
    static volatile String manifest;
    static volatile byte[] apk;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Captured when the instance is made, so tearDown can put the JVM-wide default back for other
     * test classes.
     */
    SSLSocketFactory savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * Progress values sent to the Dart handler; a copy-on-write list lets handler adds and the
     * assertion's stream run without ConcurrentModificationException.
     */
    final List<Object> progress = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The first test to run starts the server, and later tests reuse it.
        if (server == null) serve();
        // HttpsURLConnection instances that use the default factory now trust the self-made
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        manifest = manifest(702, 23);
        apk = APK;
        // FileProvider keeps the cache folder of its first caller; Robolectric gives each test another one.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // StoreUpdateTest leaves this flag clear and gets the store source; here it is set, and
        // checkUpdate reports the repository source.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Answers every call sent to Dart with a null success and records the arguments of
        // progress calls.
        activity.channel("nido/app").dart = (call, result) -> { if (call.method.equals("progress")) progress.add(call.arguments); result.success(null); };
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // The installed app and the archive get the same signer, so the certificate check passes
        // unless a manifest's certificate hash is changed.
        packages.getInternalMutablePackageInfo(activity.getPackageName()).signingInfo = signing();
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.versionName = "0.7.2";
        archive.setLongVersionCode(702);
        archive.signingInfo = signing();
        File updates = new File(activity.getCacheDir(), "nido_updates");
        // Archive info is registered at the path the download should land on,
        // nido_updates/<sha>.apk in the cache, with build 702 to match the manifest.
        packages.setPackageArchiveInfo(new File(updates, SHA + ".apk").getAbsolutePath(), archive);
        ShadowStatFs.registerStats(updates, 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        // Runs the activity through pause, stop and destroy before restoring the saved socket
        // factory.
        controller.pause().stop().destroy();
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void checkUpdateReportsTheStateOfThePublishedRelease() throws Exception {
        // Each row gives the manifest build, the manifest min_sdk and the expected state: 702
        // above the installed 701 is available, 701 equal to it is current, and min_sdk 36 makes
        // the same build incompatible here.
        for (Object[] c : new Object[][]{{702L, 23, "available"}, {701L, 23, "current"}, {702L, 36, "incompatible"}}) {
            manifest = manifest((Long) c[0], (Integer) c[1]);
            Reply reply = call("checkUpdate", null);
            assertEquals("success", reply.outcome);
            Map<?, ?> map = (Map<?, ?>) reply.value;
            // The map has ten entries; the eight checked show the installed version 0.7.1 and
            // build 701 beside the manifest's build, hash and size.
            assertEquals(List.of(10, "repository", "0.7.1", 701L, c[0], SHA, (long) APK.length, c[2]), List.of(map.size(),
                    map.get("source"), map.get("version"), map.get("build"), map.get("latestBuild"), map.get("sha256"), map.get("sizeBytes"), map.get("state")));
        }
    }

    @Test
    public void startUpdateDownloadsVerifiesAndInstalls() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        Reply reply = start(702, SHA);
        IntentForResult started = nextStarted();
        // 7912 is the request code the installer is started with; 7911 further down is the one for
        // the permission screen.
        assertEquals(7912, started.requestCode);
        assertEquals(List.of(Intent.ACTION_INSTALL_PACKAGE, "content://com.iconnectec.nido.updates/updates/" + SHA + ".apk",
                "application/vnd.android.package-archive", Intent.FLAG_GRANT_READ_URI_PERMISSION), List.of(started.intent.getAction(),
                started.intent.getDataString(), started.intent.getType(), started.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // Progress reached Dart at least once during the download, and every value lies in (0, 1].
        assertTrue(!progress.isEmpty() && progress.stream().allMatch(p -> (Double) p > 0 && (Double) p <= 1));
        // The reply stays open until the installer returns.
        assertNull(reply.outcome);
        // RESULT_OK from the installer completes the reply as success with value installed.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("success: installed", reply.toString());
    }

    @Test
    public void badManifestsEndInTheVersionCheckError() throws Exception {
        String good = manifest(702, 23);
        // Each variant breaks one thing: schema 2, schema written as 1.0, another package, another
        // channel, size 0, a two-part version, an uppercase hash, a certificate hash that is not
        // the signer's, a non-JSON body, and a manifest padded with 16384 spaces.
        for (String bad : List.of(good.replace("\"schema\":1", "\"schema\":2"), good.replace("\"schema\":1", "\"schema\":1.0"),
                good.replace("com.iconnectec.nido", "com.other"), good.replace("TEST", "BETA"),
                good.replace("\"size_bytes\":" + APK.length, "\"size_bytes\":0"), good.replace("\"0.7.2\"", "\"0.7\""),
                good.replace(SHA, SHA.toUpperCase()), good.replace(CERT, SHA), "<html>nido</html>",
                good + " ".repeat(16384))) {
            manifest = bad;
            Reply reply = call("checkUpdate", null);
            // The manifest is used as the assert message, so a failure names the variant; all of
            // them end in the same code with a message about the version check.
            assertEquals(bad, "repository_update", reply.code);
            assertTrue(reply.message.contains("versión"));
        }
    }

    @Test
    public void aReleaseThatChangedIsReportedAndNotDownloaded() throws Exception {
        // latestBuild 701 no longer matches the manifest's 702, so startUpdate answers changed
        // without downloading.
        assertEquals("success: changed", await(start(701, SHA)).toString());
        // The build matches, but the hash passed differs from the manifest's.
        assertEquals("success: changed", await(start(702, sha256(new byte[0]))).toString());
        // With no arguments nothing can match, which also counts as changed.
        assertEquals("success: changed", await(activity.channel("nido/app").send("startUpdate", null)).toString());
        // None of these requests wrote the archive.
        assertFalse(new File(activity.getCacheDir(), "nido_updates/" + SHA + ".apk").exists());
    }

    @Test
    public void aDownloadWithAnotherHashIsNotInstalled() throws Exception {
        // The clone leaves APK, and so SHA, untouched while the served body gets the lowest bit of
        // its first byte flipped.
        apk = APK.clone();
        apk[0] ^= 1;
        Reply reply = await(start(702, SHA));
        assertEquals("repository_update", reply.code);
        assertTrue(reply.message.contains("descarga"));
        // The mismatching download is removed, leaving the updates folder empty, and no installer
        // is started.
        assertEquals(0, new File(activity.getCacheDir(), "nido_updates").list().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutInstallPermissionTheSettingsScreenDecides() throws Exception {
        // Permission starts denied, so startUpdate first opens the unknown-sources settings screen
        // for this package.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        Reply reply = start(702, SHA);
        IntentForResult settings = nextStarted();
        assertEquals(7911, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + " package:com.iconnectec.nido",
                settings.intent.getAction() + " " + settings.intent.getDataString());
        // The settings result code does not decide: RESULT_OK while permission is still off ends
        // in permission_denied.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("success: permission_denied", reply.toString());

        reply = start(702, SHA);
        settings = nextStarted();
        // Here permission is granted while the screen is open, so even RESULT_CANCELED leads on to
        // the installer, whose cancellation ends as cancelled.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        IntentForResult installer = nextStarted();
        assertEquals(7912, installer.requestCode);
        shadowOf(activity).receiveResult(installer.intent, Activity.RESULT_CANCELED, null);
        assertEquals("success: cancelled", reply.toString());
    }

    @Test
    public void aRequestWhileAnotherRunsIsBusy() throws Exception {
        // Left pending on purpose: while this check runs, startUpdate is refused at once with
        // busy.
        Reply first = activity.channel("nido/app").send("checkUpdate", null);
        assertEquals("error busy: Ya se está buscando una actualización.", activity.channel("nido/app").send("startUpdate", null).toString());
        assertEquals("success", await(first).outcome);
        // A failed check must also release the job, since the following check succeeds.
        manifest = "{}";
        assertEquals("repository_update", call("checkUpdate", null).code);
        manifest = manifest(702, 23);
        assertEquals("success", call("checkUpdate", null).outcome);
    }

    // Helpers: the Dart side's calls, the main looper, the manifest, the signer and the server.

    Reply call(String method, Object arguments) throws InterruptedException {
        return await(activity.channel("nido/app").send(method, arguments));
    }

    /**
     * Sends without waiting, because the caller has to catch the started activity while the reply
     * is still open.
     */
    Reply start(long latestBuild, String sha256) {
        return activity.channel("nido/app").send("startUpdate", Map.of("latestBuild", latestBuild, "sha256", sha256));
    }

    IntentForResult nextStarted() throws InterruptedException {
        // The started activity may appear only after queued main-looper work, so this waits for it
        // the same way await waits for a reply.
        loop(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static Reply await(Reply reply) throws InterruptedException {
        // Also used by DocumentsTest; returns the same Reply once its outcome is set.
        loop(() -> reply.outcome != null);
        return reply;
    }

    static void loop(BooleanSupplier done) throws InterruptedException {
        // Runs queued main-looper tasks every 10 ms until done holds, and fails with timed out
        // after 20 seconds.
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String manifest(long build, int minSdk) {
        // Fixed schema, package, channel and version, the given build and min_sdk, and the size
        // and hashes of APK and SIGNER; the bad-manifest test edits this text by string
        // replacement.
        return "{\"schema\":1,\"package\":\"com.iconnectec.nido\",\"channel\":\"TEST\",\"build\":" + build
                + ",\"version\":\"0.7.2\",\"size_bytes\":" + APK.length + ",\"sha256\":\"" + SHA
                + "\",\"certificate_sha256\":\"" + CERT + "\",\"min_sdk\":" + minSdk + "}";
    }

    static SigningInfo signing() {
        // Robolectric creates the SigningInfo, and its shadow sets SIGNER as the only signature.
        SigningInfo info = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(info)).setSignatures(new Signature[]{SIGNER});
        return info;
    }

    static String sha256(byte[] bytes) {
        // HexFormat.of() prints lowercase, which the manifest check requires, as its uppercase
        // variant shows.
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Serves manifest and apk at https://downloads.example (127.0.0.1:443), with a keytool-made certificate tls trusts. */
    static void serve() throws Exception {
        Path file = Files.createTempDirectory("nido-tls").resolve("server.p12");
        char[] password = "nido-test".toCharArray();
        // The JDK's keytool makes a self-signed EC key pair for the test host name; the process
        // must exit with 0.
        assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keyalg", "EC", "-validity", "2", "-dname", "CN=downloads.example", "-ext", "SAN=dns:downloads.example",
                "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", "nido-test").inheritIO().start().waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) { store.load(in, password); }
        // The keystore is loaded into memory, so the temporary file and its folder are deleted.
        Files.delete(file);
        Files.delete(file.getParent());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store doubles as the trust store, so the self-signed certificate is the one
        // trusted root.
        trust.init(store);
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Binds port 443 on loopback; a backlog of 0 means the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/descargas/", exchange -> {
            // Only /descargas/nido.json gets the manifest; every other path under /descargas/ gets
            // the current APK bytes.
            boolean json = exchange.getRequestURI().getPath().equals("/descargas/nido.json");
            byte[] body = json ? manifest.getBytes(StandardCharsets.UTF_8) : apk;
            exchange.getResponseHeaders().set("Content-Type", json ? "application/json" : "application/octet-stream");
            // The length is sent up front, so the body goes out with a fixed length rather than
            // chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (var out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
    }
}
