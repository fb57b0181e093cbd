package com.garreto.blood.core.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext

/**
 * Photos as the server keeps them: JPEG data URLs ("data:image/jpeg;base64,..."), shrunk on the
 * phone before they are sent. Avatars are decoded once and kept in a small cache.
 */
object Photo {
    private const val PREFIX = "data:image/jpeg;base64,"
    private const val AVATAR_PX = 512
    private const val THUMB_PX = 96
    private const val DOCUMENT_PX = 1600

    private val avatars = SizedLru<String, ImageBitmap>(8 * 1024 * 1024) { it.width * it.height * 4 }

    /** A picked picture, shrunk to avatar size. */
    suspend fun toAvatarBase64(context: Context, uri: Uri): String = fromUri(context, uri, AVATAR_PX)

    /** A photographed document, kept large enough to read. */
    suspend fun toDocumentBase64(context: Context, uri: Uri): String = fromUri(context, uri, DOCUMENT_PX)

    /** Shrinks and saves the picked avatar; returns the stored photo. */
    suspend fun uploadAvatar(context: Context, uri: Uri, uid: String): String {
        val photo = toAvatarBase64(context, uri)
        ProfileRepository.savePhoto(uid, photo)
        return photo
    }

    suspend fun removeAvatar() {
        ProfileRepository.savePhoto(AuthRepository.currentUid.orEmpty(), null)
    }

    /** The small copy sent with an avatar for lists; null when there is no readable avatar. */
    fun thumbFromAvatar(photo: String?): String? {
        val bitmap = bitmapOf(photo) ?: return null
        return encode(scaled(bitmap, THUMB_PX))
    }

    fun decodeImage(photo: String?): ImageBitmap? = bitmapOf(photo)?.asImageBitmap()

    fun decodeAvatar(photo: String?): ImageBitmap? = cachedAvatar(photo)

    /** The avatar from the cache, decoded into it first when it is not there yet. */
    fun cachedAvatar(photo: String?): ImageBitmap? {
        if (photo.isNullOrBlank()) return null
        avatars[photo]?.let { return it }
        val image = decodeImage(photo) ?: return null
        avatars.put(photo, image)
        return image
    }

    suspend fun avatar(photo: String): ImageBitmap? = withContext(Dispatchers.Default) { cachedAvatar(photo) }

    private suspend fun fromUri(context: Context, uri: Uri, maxPx: Int): String = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        // Bounds first, so a large camera photo is read already shrunk by a power of two.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (resolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxPx) sample *= 2
        val bitmap = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: throw FileNotFoundException(uri.toString())
        encode(scaled(bitmap, maxPx))
    }

    /** No side longer than [maxPx]; a smaller picture is kept as it is. */
    private fun scaled(bitmap: Bitmap, maxPx: Int): Bitmap {
        val side = maxOf(bitmap.width, bitmap.height)
        if (side <= maxPx) return bitmap
        return Bitmap.createScaledBitmap(
            bitmap, bitmap.width * maxPx / side, bitmap.height * maxPx / side, true,
        )
    }

    private fun encode(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        return PREFIX + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /** A data URL or bare Base64 turned into a bitmap; null when it isn't a readable picture. */
    private fun bitmapOf(photo: String?): Bitmap? {
        if (photo.isNullOrBlank()) return null
        return try {
            val bytes = Base64.decode(photo.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
    }
}
