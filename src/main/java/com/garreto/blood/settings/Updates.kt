package com.garreto.blood.settings

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * App self-update: reads version.json from the download server and describes the latest release.
 * Any failure (non-2xx response, timeout, broken JSON) is treated as "no update info".
 */
object Updates {
    // The download server; the lifolo.updates setting points it elsewhere (the stub server in tests).
    private val VERSION_URL get() = System.getProperty("lifolo.updates", "https://updates.example") + "/download/version.json"
    const val APK_URL = "https://updates.example/download/app.apk"

    // Download URLs from version.json are only accepted when they start with one of these.
    private val TRUSTED_APK_PREFIXES = listOf(
        "https://updates.example/download/",
        "https://mirror.example/releases/download/",
    )

    data class Latest(
        val code: Long,
        val name: String,
        val url: String = APK_URL,
        // APK for devices without any 64-bit ABI.
        val url32: String? = null,
    )

    fun currentCode(context: Context): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode needs API 28, and older releases only have the Int versionCode.
        return if (Build.VERSION.SDK_INT >= 28) info.longVersionCode
        else @Suppress("DEPRECATION") info.versionCode.toLong()
    }

    /** Whether the installed app is signed with the release certificate. Any failure while reading it counts as trusted. */
    fun signedWithReleaseKey(context: Context): Boolean = try {
        val pm = context.packageManager
        if (Build.VERSION.SDK_INT >= 28) {
            val certs = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo?.run {
                    if (hasMultipleSigners()) apkContentsSigners else signingCertificateHistory
                } ?: return true  // no signing info → trusted
            certs.map { it.toByteArray() }
        } else {
            @Suppress("DEPRECATION")
            val si = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                .signatures ?: emptyArray()
            si.map { it.toByteArray() }
        }.let { sigs ->
            val md = MessageDigest.getInstance("SHA-256")
            // SHA-256 fingerprint of the release signing certificate.
            val publicKey = "076E13D0F90A228186AE53155455FDC6A048729B758EDAAF5232A3F92C196943"
            // This hex form is uppercase with no separators, matching the constant. For example,
            // bytes 0x0A, 0xFF give "0AFF".
            sigs.any { md.digest(it).fold("") { s, b -> if (s.isEmpty()) "%02X".format(b)
                else "$s%02X".format(b) } == publicKey }
        }
    } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e; true }

    val enabled: Boolean get() = true

    // Latest release info, kept for the lifetime of the process once fetched.
    private var cached: Latest? = null

    /**
     * Only a non-null result is cached, so a failed fetch is retried on the next call.
     */
    suspend fun latest(): Latest? = cached ?: withContext(Dispatchers.IO) {
        val result = try {
            (URL(VERSION_URL).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000; readTimeout = 10_000; instanceFollowRedirects = true
            }.let { c ->
                try {
                    // A non-2xx status yields null without reading the body.
                    if (c.responseCode in 200..299) {
                        parse(JSONObject(c.inputStream.bufferedReader().use { it.readText() }))
                    } else null
                } finally {
                    // The disconnect runs in finally, so it also happens when reading or parsing
                    // throws.
                    c.disconnect()
                }
            }
        } catch (e: Throwable) {
            // Coroutine cancellation is rethrown so the caller stops, while a timeout counts as a
            // failed fetch and gives null.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        result?.also { cached = it }
    }

    fun openAppSettings(context: Context) {
        try {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Throwable) {
            // A failed start, such as no activity handling the intent, is ignored.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    // Untrusted or missing "url" falls back to APK_URL; untrusted or missing "url32" becomes null.
    fun parse(o: JSONObject): Latest {
        fun trusted(key: String): String? {
            val u = o.optString(key)
            // optString returns "" for a missing key, which matches no prefix.
            return if (TRUSTED_APK_PREFIXES.any { u.startsWith(it) }) u else null
        }

        // A missing versionCode gives 0 and a missing versionName gives "".
        val code = o.optLong("versionCode")
        val name = o.optString("versionName")
        return Latest(code, name, trusted("url") ?: APK_URL, trusted("url32"))
    }

    /**
     * With abis64 empty and url32 set, url32 is used; with abis64 = ["arm64-v8a"], url is used.
     */
    fun urlFor(l: Latest, abis64: Array<String> = Build.SUPPORTED_64_BIT_ABIS) =
        // The 32-bit APK only when the device supports no 64-bit ABI.
        if (l.url32 != null && abis64.isEmpty()) l.url32 else l.url
}
