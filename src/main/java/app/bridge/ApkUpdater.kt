/*
 * Downloads, verifies and installs an app update described by a JSON manifest fetched over HTTPS,
 * and reports the outcome through a Flutter method channel. fetchManifest validates the manifest
 * into a Release, downloadApk streams the package into a cache directory while hashing it,
 * verifyApk checks the archive against that release and the installed app, and startInstall hands
 * the file to the system installer, sometimes after the unknown-sources settings screen. Activity
 * results come back through onActivityResult. fail and finish both clear listener, pendingApk and
 * checking before replying, so each pending result gets at most one reply.
 */
package app.bridge

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.StatFs
import android.provider.Settings
import androidx.core.content.FileProvider
import com.iconnectec.nido.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import javax.net.ssl.HttpsURLConnection
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import java.io.ByteArrayOutputStream

internal class ApkUpdater(
  @JvmField val activity: MainActivity,
  @JvmField val channel: MethodChannel
) {
  /**
   * One worker thread, so tasks submitted here run one at a time.
   */
  val executor: ExecutorService = Executors.newSingleThreadExecutor()
  val checking = AtomicBoolean(false)
  /**
   * Polled inside both read loops, where it makes require throw, and at the start of startInstall,
   * which then returns without replying.
   */
  @JvmField val cancelled = AtomicBoolean(false)
  var listener: MethodChannel.Result? = null
  /**
   * Kept so launchInstaller can still find the file after the settings screen returns.
   */
  private var pendingApk: Pair<File, Release>? = null

  /**
   * Returns true only for the two request codes this class issues, telling the caller the result
   * was consumed.
   */
  fun onActivityResult(requestCode: Int, resultCode: Int): Boolean = when (requestCode) {
    permissionRequest -> {
      // The settings screen's resultCode is ignored; the permission is checked again instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.packageManager.canRequestPackageInstalls()) {
        try { launchInstaller() } catch (error: Exception) { fail("No se pudo abrir el instalador de Android.") }
      } else finish("permission_denied")
      true
    }
    // Any code other than RESULT_OK, including a back press, is reported as "cancelled".
    installRequest -> { finish(if (resultCode == Activity.RESULT_OK) "installed" else "cancelled"); true }
    else -> false
  }

  fun fetchManifest(): Release {
    // The timestamp makes every URL distinct, so caches between here and the server cannot answer.
    val connection = openConnection("https://downloads.example/descargas/nido.json?t=${System.currentTimeMillis()}")
    return try {
      require(connection.responseCode == HttpsURLConnection.HTTP_OK)
      // Parameters such as "; charset=utf-8" are stripped before the media type is compared.
      require(connection.contentType?.substringBefore(';')?.trim() == "application/json")
      val text = connection.inputStream.use { input ->
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        val deadline = System.nanoTime() + 12_000_000_000L
        while (true) {
          val count = input.read(buffer); if (count < 0) break
          // The check runs before writing, so at 16000 bytes a further 4096-byte read fails (20096
          // > 16384), as does passing the 12-second deadline.
          require(output.size() + count <= 16384 && System.nanoTime() < deadline && !cancelled.get())
          output.write(buffer, 0, count)
        }
        output.toString("UTF-8")
      }.removePrefix("\uFEFF")
      val json = JSONObject(text)
      // A missing key or a wrong type makes the JSON getters throw, which also aborts the fetch.
      require(
        json.requiredLong("schema") == 1L && json.getString("package") == activity.packageName &&
        json.getString("channel") in setOf("TEST", "PRODUCTION")
      )
      val release = Release(
        json.requiredLong("build"), json.getString("version"),
        json.requiredLong("size_bytes"), json.getString("sha256"),
        json.getString("certificate_sha256"),
        json.requiredInt("min_sdk", 23..999)
      )
      // 314572800 bytes is 300 MiB.
      require(release.build in 1L..2_100_000_000L && release.sizeBytes in 1L..314_572_800L)
      // matches() needs the whole string, so "1.4.12" passes but "1.4.12-beta" fails.
      require(Pattern.compile("[0-9]{1,9}\\.[0-9]{1,9}\\.[0-9]{1,9}").matcher(release.version).matches())
      // Only lowercase hex of 64 characters, which is 32 bytes, is accepted.
      require(
        Pattern.compile("[0-9a-f]{64}").matcher(release.sha256).matches() &&
          Pattern.compile("[0-9a-f]{64}").matcher(release.certificate).matches()
      )
      // The manifest must name the certificate the installed app is signed with.
      require(installedPackageInfo().signingDigests() == setOf(release.certificate))
      release
    } finally { connection.disconnect() }
  }

  fun downloadApk(release: Release): File {
    val updatesDir = File(activity.cacheDir, "nido_updates").also {
      require(it.exists() || it.mkdirs())
    }
    val target = File(updatesDir, "${release.sha256}.apk")
    // Files are named by their hash, so a cached copy with the right size and digest is reused
    // without downloading.
    if (target.isFile && target.length() == release.sizeBytes && target.computeSha256() == release.sha256) return target
    // Other files untouched for more than 24 hours (86400000 ms) are removed; listFiles can return
    // null, hence the safe calls.
    updatesDir.listFiles()
      ?.filter { it.name != target.name && System.currentTimeMillis() - it.lastModified() > 86_400_000L }
      ?.forEach { it.delete() }
    // Requires a 16 MiB margin beyond the package size.
    require(StatFs(updatesDir.absolutePath).availableBytes > release.sizeBytes + 16_777_216L)
    val part = File(updatesDir, "${release.sha256}.part").also(File::delete)
    val connection = openConnection("https://downloads.example/descargas/nido.apk?sha256=${release.sha256}")
    try {
      require(connection.responseCode == HttpsURLConnection.HTTP_OK)
      // A missing or non-numeric Content-Length becomes -1 and is accepted; any other value must
      // equal the expected size.
      val contentLength = connection.getHeaderField("Content-Length")?.toLongOrNull() ?: -1L
      require(contentLength == -1L || contentLength == release.sizeBytes)
      val digest = MessageDigest.getInstance("SHA-256")
      var total = 0L
      var lastProgress = 0L
      val deadline = System.nanoTime() + 600_000_000_000L
      connection.inputStream.use { input ->
        FileOutputStream(part).use { output ->
          val buffer = ByteArray(65536)
          while (true) {
            val count = input.read(buffer); if (count < 0) break
            total += count
            // Checked after counting but before writing, so an oversized body fails before extra
            // bytes reach the file.
            require(
              total <= release.sizeBytes && !cancelled.get() &&
                !Thread.currentThread().isInterrupted && System.nanoTime() < deadline
            )
            digest.update(buffer, 0, count); output.write(buffer, 0, count)
            val now = System.nanoTime()
            // Progress is posted at most every 250 ms; for example 50 MB of a 100 MB package gives
            // a fraction of 0.5.
            if (now - lastProgress > 250_000_000L) {
              lastProgress = now
              val fraction = total.toDouble() / release.sizeBytes.toDouble()
              activity.runOnUiThread(ProgressReporter(this, fraction))
            }
          }
          // Forces the bytes to disk before the rename publishes the file.
          output.fd.sync()
        }
      }
      // The hash was computed while streaming, so the file is not read again here.
      require(total == release.sizeBytes && digest.digest().toHex() == release.sha256)
      target.delete()
      require(part.renameTo(target))
      return target
    } finally {
      connection.disconnect()
      // Removes the partial file after any failure; after a successful rename nothing is left to
      // delete.
      part.delete()
    }
  }

  /**
   * Throws on any mismatch; the hash is recomputed from disk because downloadApk may return a
   * cached file.
   */
  fun verifyApk(file: File, release: Release) {
    require(file.isFile && file.length() == release.sizeBytes && file.computeSha256() == release.sha256)
    val archive = activity.packageManager.getPackageArchiveInfo(file.absolutePath, packageFlags())
      ?: throw IllegalStateException("Invalid APK")
    require(
      archive.packageName == activity.packageName && archive.getVersionCode() == release.build &&
        archive.versionName == release.version
    )
    // The update must have a strictly higher version code and exactly the same signer set as both
    // the installed app and the manifest.
    require(
      archive.getVersionCode() > installedPackageInfo().getVersionCode() &&
        archive.signingDigests() == installedPackageInfo().signingDigests() &&
        archive.signingDigests() == setOf(release.certificate)
    )
  }

  fun startInstall(file: File, release: Release) {
    if (cancelled.get()) return
    pendingApk = file to release
    try {
      // On API 26 and later the app needs the per-app install permission; earlier versions go
      // straight to the installer.
      if (
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        !activity.packageManager.canRequestPackageInstalls()
      ) {
        activity.startActivityForResult(
          Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}")),
          permissionRequest
        )
      } else launchInstaller()
    } catch (error: Exception) { fail("No se pudo abrir el instalador de Android.") }
  }

  private fun launchInstaller() {
    val (file, _) = pendingApk ?: error("No verified APK")
    // The content URI and the read grant let the installer open a file kept in the app's private
    // cache.
    val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.updates", file)
    // EXTRA_RETURN_RESULT makes the installer return a result code, which onActivityResult maps to
    // installed or cancelled.
    @Suppress("DEPRECATION")
    activity.startActivityForResult(
      Intent(Intent.ACTION_INSTALL_PACKAGE)
        .setDataAndType(uri, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        .putExtra(Intent.EXTRA_RETURN_RESULT, true),
      installRequest
    )
  }

  fun fail(reason: String) {
    val current = listener; listener = null; pendingApk = null; checking.set(false)
    current?.error("repository_update", reason, null)
  }

  fun finish(result: Serializable?) {
    val current = listener; listener = null; pendingApk = null; checking.set(false)
    current?.success(result)
  }

  /**
   * With redirects off, a redirect fails the 200 check; identity encoding keeps byte counts equal
   * to the declared size.
   */
  private fun openConnection(url: String): HttpsURLConnection = (URL(url).openConnection() as HttpsURLConnection).apply {
    instanceFollowRedirects = false; connectTimeout = 10_000; readTimeout = 15_000
    setRequestProperty("Cache-Control", "no-cache"); setRequestProperty("Accept-Encoding", "identity")
    setRequestProperty("User-Agent", "Nido-Android-Updater/0.7.1")
  }

  @JvmName("getInstalledPackageInfo") fun installedPackageInfo(): PackageInfo = activity.packageManager.getPackageInfo(activity.packageName, packageFlags())

  private fun packageFlags(): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES
    else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES

  /**
   * Lowercase hex SHA-256 of each signer certificate; it throws when no signers are present.
   */
  private fun PackageInfo.signingDigests(): Set<String> {
    val signers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
      signingInfo?.apkContentsSigners else @Suppress("DEPRECATION") signatures
    require(signers != null && signers.isNotEmpty())
    return signers.map { MessageDigest.getInstance("SHA-256").digest(it.toByteArray()).toHex() }.toSet()
  }

  private fun JSONObject.requiredInt(name: String, range: IntRange): Int = requiredLong(name).also { require(it in range) }.toInt()
  /**
   * Only integer JSON values pass, so 1.0 or "1" are rejected, and a missing key makes get throw.
   */
  private fun JSONObject.requiredLong(name: String): Long = get(name).let { require(it is Int || it is Long); (it as Number).toLong() }
  private fun File.computeSha256(): String = MessageDigest.getInstance("SHA-256").also { digest ->
    inputStream().use { input -> val buffer = ByteArray(65536); while (true) input.read(buffer).takeIf { it >= 0 }?.let { count -> digest.update(buffer, 0, count) } ?: break }
  }.digest().toHex()
  /**
   * Masking with 0xff keeps negative bytes to two digits, so -1 becomes "ff".
   */
  private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it.toInt() and 0xff) }

  companion object {
    /**
     * Distinguishes the settings screen from the installer in onActivityResult.
     */
    const val permissionRequest = 7911
    const val installRequest = 7912

    @JvmStatic fun PackageInfo.getVersionCode(): Long =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else @Suppress("DEPRECATION") versionCode.toLong()
  }
}
