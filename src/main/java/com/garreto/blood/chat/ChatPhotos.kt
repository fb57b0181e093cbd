package com.garreto.blood.chat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.content.FileProvider
import com.garreto.blood.core.tr
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Chat photos: the JPEG that is sent, the thumbnail a message carries, and the full image by its link. */
object ChatPhotos {

    /** Longest side of a photo that is sent. */
    private const val SEND_SIDE = 1280

    /** The photo's link has run out; the messages must be loaded again for a fresh one. */
    class Expired : IOException("photo link expired")

    private val cache = LruCache<String, ImageBitmap>(24)

    /** The thumbnail a message carries (Base64 JPEG), or null when it has none or it is unreadable. */
    fun thumb(b64: String): ImageBitmap? {
        if (b64.isBlank()) return null
        return try {
            decodeSampled(Base64.decode(b64.substringAfter("base64,"), Base64.DEFAULT), 400)?.asImageBitmap()
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    /** The full image of message [id] when it was loaded before. */
    fun cached(id: String): ImageBitmap? = cache.get(id)

    /** Loads the full image of message [id] from [url], downsampled to [maxSide]. */
    suspend fun full(id: String, url: String, maxSide: Int = 2048): ImageBitmap? = withContext(Dispatchers.IO) {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            val code = conn.responseCode
            // A signed link that has run out answers 403 or 410.
            if (code == 403 || code == 410) throw Expired()
            if (code !in 200..299) throw IOException("HTTP $code")
            val bmp = decodeSampled(conn.inputStream.use { it.readBytes() }, maxSide)?.asImageBitmap()
            bmp?.also { cache.put(id, it) }
        } finally {
            conn.disconnect()
        }
    }

    /** Reads the picked or taken photo at [uri] and turns it into the JPEG to send. */
    suspend fun compress(context: Context, uri: Uri): ByteArray = withContext(Dispatchers.IO) {
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IOException(tr("Couldn't read the photo", "ছবিটা পড়া যায়নি"))
        val bmp = decodeSampled(bytes, SEND_SIDE)
            ?: throw IOException(tr("This is not a photo", "এটা ছবি নয়"))
        ByteArrayOutputStream().use {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, it)
            it.toByteArray()
        }
    }

    /** A file for the camera to write into, shared through the app's FileProvider. */
    fun cameraUri(context: Context): Uri {
        val dir = File(context.cacheDir, "chat").apply { mkdirs() }
        val file = File(dir, "camera_${System.currentTimeMillis()}.jpg")
        return FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    }

    /** Decodes [bytes] with its longest side at most [maxSide]; null when they are not an image. */
    fun decodeSampled(bytes: ByteArray, maxSide: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        val side = maxOf(bmp.width, bmp.height)
        if (side <= maxSide) return bmp
        val scale = maxSide.toFloat() / side
        return Bitmap.createScaledBitmap(bmp, (bmp.width * scale).toInt().coerceAtLeast(1), (bmp.height * scale).toInt().coerceAtLeast(1), true)
    }
}
